/*
 * Inflates every XML file in the module's layout resource folder through a themed inflater,
 * collects each InflateException with its root cause, and fails once at the end with the full
 * list. A factory intercepts fragment tags so only the fragment class has to exist, and layouts
 * with a merge root are attached to a throwaway FrameLayout. A second test inflates one data-bound
 * layout through DataBindingUtil and checks its generated fields.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talrivex.magnifier.databinding.ActivityBalanceBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    /**
     * Every layout of the app inflates: a missing view class, a bad attribute, a second child in a
     * ScrollView or a broken reference fails.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        // Wrapping the application in AppTheme lets theme attributes used by the layouts resolve.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // a <fragment> is its activity's to fill: here only its class must exist
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String tag, Context context, AttributeSet attrs) {
                // The parent is not needed, so both factory entry points share one path.
                return onCreateView(tag, context, attrs);
            }

            @Override
            public View onCreateView(String tag, Context context, AttributeSet attrs) {
                if (!"fragment".equals(tag)) {
                    // Returning null lets the inflater create every other tag itself.
                    return null;
                }
                try {
                    Class.forName(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
                } catch (ClassNotFoundException e) {
                    // Wrapped as InflateException so the loop records it with the other failures
                    // instead of stopping.
                    throw new InflateException(e);
                }
                // An empty View takes the fragment's place so inflation of the rest of the layout
                // continues.
                return new View(context);
            }
        });
        List<String> failures = new ArrayList<>();
        // The path is relative to the working directory, so the test must run from the module
        // folder; listFiles returns null when the folder is missing.
        for (File file : new File("src/main/res/layout").listFiles()) {
            // The file name without .xml is the R.layout field name; a file with no matching field
            // throws NoSuchFieldException, which is not caught and ends the test.
            String name = file.getName().replace(".xml", "");
            try {
                // a <merge> layout inflates only into its parent
                inflater.inflate(R.layout.class.getField(name).getInt(null),
                        new FrameLayout(inflater.getContext()),
                        new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("<merge"));
            } catch (InflateException e) {
                // Only InflateException is caught and recorded; any other exception ends the test
                // at once.
                failures.add(name + ": " + rootCause(e));
            }
        }
        // The message lists every failing layout in one run.
        assertTrue(failures.toString(), failures.isEmpty());
    }

    /** A data-bound layout binds through DataBinderMapper to its binding class and views. */
    @Test
    public void boundLayoutBinds() {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Inflated with no parent and not attached; the generated binding exposes the views that
        // have ids as fields.
        ActivityBalanceBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_balance, null, false);
        assertNotNull(binding.listview);
        assertEquals("充值", binding.recharge.getText().toString());
    }

    private static Throwable rootCause(Throwable t) {
        // Follows causes to the deepest one, stopping at a throwable that has none or that names
        // itself as its cause.
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
