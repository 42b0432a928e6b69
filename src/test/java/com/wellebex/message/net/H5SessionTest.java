package com.wellebex.message.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.stub.quote.QuoteServer;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.SessionConfig;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5SessionTest {
    @Rule
    public TemporaryFolder cache = new TemporaryFolder();
    private QuoteServer server;

    @Before
    public void startServer() throws Exception {
        server = new QuoteServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sessionSyncsTemplateLogsInAndBeatsWithItsToken() throws Exception {
        connect(HsSessionManager.getSession("quote", RuntimeEnvironment.getApplication()), 1);
        assertTrue(new File(cache.getRoot(), "h5_protocol_template_quote").length() > 0);

        // A later session under the same id has the template cached: the server sends none, and
        // the session loads the cached one to build its login.
        H5Session again = new H5Session(RuntimeEnvironment.getApplication());
        again.setSessionId("quote");
        connect(again, 2);
    }

    private void connect(H5Session session, int sessions) throws Exception {
        SessionConfig config = session.getConfig();
        config.setHost("127.0.0.1");
        config.setPort(server.getPort());
        config.setQueueSize(16);
        config.setCachePath(cache.getRoot().getPath() + File.separator);
        CountDownLatch connected = new CountDownLatch(1);
        session.addSessionListener((error, s) -> {
            if (error == IH5Session.Errors.SUCCESS) connected.countDown();
        });

        assertTrue(connected.await(10, TimeUnit.SECONDS));
        // A queued packet goes out on a send pass that starts after it has waited the session's
        // timeout; a heartbeat queued during the connect's own pass waits for the next request, which
        // the app's quote requests give it, as this one does each second.
        long deadline = System.currentTimeMillis() + 15000;
        while (session.getStatus() != IH5Session.SessionStatus.INITIATED || !allBeating(sessions)) {
            assertTrue("no heartbeat under a login token", System.currentTimeMillis() < deadline);
            session.sendMessage(session.createMessage(3, H5DataCenter.FUNCTION_REALTIME, 0), null);
            Thread.sleep(1000);
        }
        for (String token : server.tokens()) assertEquals("usr", server.userOf(token));
    }

    private boolean allBeating(int sessions) {
        if (server.tokens().size() < sessions) return false;
        for (String token : server.tokens()) if (server.heartbeatsOf(token) == 0) return false;
        return true;
    }
}
