/*
 * Checks how UserSession's login state carries across instances under Robolectric. A stored
 * LoginModel is what a fresh instance reports. clearSession wipes the stored user, the account
 * list and the account state, and nothing is written back, so a later instance stays logged out.
 * releaseInstance marks each point where the next getInstance must read stored state again.
 */
package com.talrivex.magnifier.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.miberio.magnifier.dto.DAccountInfo;
import com.talrivex.magnifier.model.gson.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /**
     * A minimal login reply. tokenInfo supplies the token and userSecret, and userInfo supplies
     * the nick that getNickName returns.
     */
    private static final String USER_JSON = "{\"nickStatus\":1,"
            + "\"userInfo\":{\"tele\":\"13800000000\",\"nick\":\"张三\"},"
            + "\"tokenInfo\":{\"token\":\"t1\",\"userSecret\":\"s1\",\"isDeline\":false}}";

    @Test
    public void loginStateComesFromStoredUserAndClearSessionEndsIt() {
        // Discards any instance left from earlier, so the first check starts from stored state
        // alone.
        UserSession.getInstance().releaseInstance();
        assertFalse(UserSession.getInstance().isLoggedIn());

        UserSession.getInstance().updateUser(new Gson().fromJson(USER_JSON, LoginModel.class));
        UserSession.getInstance().releaseInstance();
        // A new session loads the stored user.
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals("t1", session.getToken());
        assertEquals("s1", session.getUserSecret());
        assertEquals("张三", session.getNickName());

        // Set to non-default values so that clearSession's reset is visible: a null list and state
        // -1.
        session.setAccountList(new ArrayList<DAccountInfo.DataBean>());
        session.setAccountState(2);
        session.clearSession();
        assertFalse(session.isLoggedIn());
        assertNull(LoginModel.getUser());
        assertNull(session.getAccountList());
        assertEquals(-1, session.getAccountState());

        // Nothing is written back after clearSession, so the next session stays logged out.
        session.releaseInstance();
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
