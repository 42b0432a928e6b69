/*
 * Checks that the App singleton is the running application, that app_name resolves, and that a
 * colour from the umeng library's resources is merged into the app.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertSame(App.getInstance(), App.getAppContext());
        org.junit.Assert.assertEquals("Magnifier", App.getAppContext().getString(R.string.app_name));
        // getColor throws Resources.NotFoundException if the id has no value, so reaching the end
        // of this line is the check.
        App.getAppContext().getResources().getColor(com.umeng.soexample.R.color.umeng_bg_color);
    }
}
