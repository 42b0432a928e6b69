/*
 * Follows a download's progress through broadcasts while the dialog is on screen. The receiver is
 * registered in onStart and removed in onStop, so it only hears broadcasts between show and
 * dismiss. Each broadcast's value goes to setProgress, which moves the bar and percentage or shows
 * the failure title. The cancel button sends the stop action and closes the dialog.
 */
package com.miberio.magnifier.widget.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * Shows the download of a new version: DownloadService broadcasts its progress (0 to 100, 101
 * once done, -1 on failure) and this dialog follows it; cancelling tells the service to stop.
 */
public class UpdateDialog extends android.app.Dialog {

    /** DownloadService.ACTION_PROGRESS and ACTION_STOP_DOWNLOAD. */
    static final String ACTION_PROGRESS = "com.talrivex.magnifier.service.ACTION_PROGRESS";
    static final String ACTION_STOP_DOWNLOAD = "com.talrivex.magnifier.service.ACTION_STOP_DOWNLOAD";
    /**
     * Only this exact value shows the failure title; any other value goes to the bar.
     */
    private static final int PROGRESS_ERROR = -1;

    private final ProgressBar progressBar;
    private final TextView percentView;
    private final TextView titleView;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as 0.
            setProgress(intent.getIntExtra("progress", 0));
        }
    };

    public UpdateDialog(Activity activity) {
        super(activity, R.style.WidgetDialog);
        setContentView(R.layout.widget_update_dialog);
        // Back and outside touches are ignored, so the cancel button, which also stops the
        // download, is the only way out.
        setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.widget_update_progress);
        percentView = (TextView) findViewById(R.id.widget_update_percent);
        titleView = (TextView) findViewById(R.id.widget_update_title);
        // Starts at 0% before any broadcast arrives.
        setProgress(0);
        findViewById(R.id.widget_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent(ACTION_STOP_DOWNLOAD));
                dismiss();
            }
        });
    }

    void setProgress(int progress) {
        if (progress == PROGRESS_ERROR) {
            // The bar and percentage keep their last values, so the user sees where the download
            // stopped.
            titleView.setText(R.string.widget_update_failed);
            return;
        }
        // The completion value 101 is shown as 100, so the bar and text stop at 100% once the
        // download is done.
        int shown = Math.min(progress, 100);
        progressBar.setProgress(shown);
        percentView.setText(getContext().getString(R.string.widget_update_progress, shown));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(progressReceiver, new IntentFilter(ACTION_PROGRESS), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(progressReceiver, new IntentFilter(ACTION_PROGRESS));
        }
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart.
        getContext().unregisterReceiver(progressReceiver);
        super.onStop();
    }
}
