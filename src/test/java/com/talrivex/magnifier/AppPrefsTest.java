package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void valuesSurviveNewInstance() {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.setFirstLaunch(false);
        prefs.setUserJson("{\"nickStatus\":1}");
        prefs.setProtocolAgreed("secret", "hall_holding");
        FuturesPayOrderData order = new FuturesPayOrderData();
        order.setFuturesCode("CL1809");
        order.setCount(3);
        prefs.openQuickBuy(2, "secret", order);

        AppPrefs reopened = new AppPrefs(RuntimeEnvironment.getApplication());
        assertFalse(reopened.isFirstLaunch());
        assertEquals("{\"nickStatus\":1}", reopened.getUserJson());
        assertTrue(reopened.isProtocolAgreed("secret", "hall_holding"));
        assertTrue(reopened.isQuickBuyEnabled(2, "secret", "CL1809"));
        assertEquals(Integer.valueOf(3), reopened.getQuickBuyData(2, "secret", "CL1809").getCount());
    }
}
