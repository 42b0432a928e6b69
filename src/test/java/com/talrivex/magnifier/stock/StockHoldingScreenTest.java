package com.talrivex.magnifier.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockHoldingActivity;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stock holdings screen of a logged-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StockHoldingScreenTest {

    private Backend backend;

    @Before
    public void login() {
        backend = BackendTestSupport.start();
        State state = backend.getState();
        State.User user = state.register("13900000003", "secret3");
        state.addScore(user, 5000);
        String token = state.login("13900000003", "secret3");
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13900000003\"},"
                + "\"tokenInfo\":{\"token\":\"" + token + "\",\"userSecret\":\"" + user.userSecret + "\"}}", LoginModel.class));
        UserSession.getInstance().releaseInstance();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Without holdings the screen shows the empty-holdings part with the user's cash and score. */
    @Test
    public void noHoldingsShowsAvailableFunds() throws Exception {
        StockHoldingActivity activity = Robolectric.buildActivity(StockHoldingActivity.class).setup().get();
        View noStocks = activity.findViewById(R.id.layout_no_stocks);
        TextView score = (TextView) noStocks.findViewById(R.id.tv_available_score);
        assertNotNull(score);
        BackendTestSupport.await(() -> "5,000".equals(score.getText().toString()));
        assertEquals(View.VISIBLE, noStocks.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_my_stocks).getVisibility());
    }
}
