package com.miberio.magnifier.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void messageDialogButtonsCallTheirListenersAndClose() {
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        MessageDialog dialog = new MessageDialog.Builder(activity).setTitle("提示").setMessage("确认平仓？")
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).create();
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("确认平仓？", ((TextView) dialog.findViewById(R.id.widget_dialog_message)).getText().toString());
        dialog.findViewById(R.id.widget_dialog_negative).performClick();
        assertFalse(dialog.isShowing());

        // A one-shot message gets an OK button that calls the listener given with it.
        new MessageDialog.Builder(activity).showMessage("余额不足", null, listener);
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView ok = (TextView) shown.findViewById(R.id.widget_dialog_positive);
        assertEquals("确定", ok.getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.widget_dialog_negative).getVisibility());
        ok.performClick();
        assertFalse(shown.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void progressDialogShowsOnceOverTheActivityAndDismisses() {
        ProgressDialog.showProgress(activity);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        ProgressDialog.showProgress(activity);
        assertTrue(loading == ShadowDialog.getLatestDialog());

        ProgressDialog.dismissProgress();
        assertFalse(loading.isShowing());
        assertFalse(ProgressDialog.isShowing());

        // A cancelable one goes away with the back key.
        ProgressDialog.showProgress(activity, true);
        Dialog cancelable = ShadowDialog.getLatestDialog();
        cancelable.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(cancelable.isShowing());
    }

    @Test
    public void titleBarBackFinishesItsActivityUnlessAListenerTakesIt() {
        TitleBar titleBar = new TitleBar(activity);
        activity.setContentView(titleBar);
        titleBar.setTitle("提现");
        final List<View> presses = new ArrayList<>();
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View view) {
                presses.add(view);
            }
        });
        titleBar.getBackView().performClick();
        assertEquals(1, presses.size());
        assertFalse(activity.isFinishing());

        titleBar.setOnBackPressedListener(null);
        titleBar.getBackView().performClick();
        assertTrue(activity.isFinishing());
    }
}
