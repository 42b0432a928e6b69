/*
 * Keeps at most one loading dialog in a static field shared by the whole process. showProgress
 * first checks whether the dialog already shown belongs to the same activity: if it does, only its
 * cancelable flag changes; if not, the old one is dismissed and a new one is created.
 * dismissProgress empties the field before closing the dialog, so isShowing reports false from
 * then on.
 */
package com.miberio.magnifier.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;

import com.talrivex.magnifier.R;

/**
 * The app's one loading dialog: showing it over an activity replaces the one shown before, and
 * dismissing closes whichever is shown.
 */
public final class ProgressDialog {

    /**
     * Set only by showProgress and cleared by dismissProgress.
     */
    private static Dialog dialog;

    private ProgressDialog() {
    }

    public static void showProgress(Activity activity) {
        showProgress(activity, false);
    }

    public static void showProgress(Activity activity, boolean cancelable) {
        // A missing or finishing activity gets no dialog, and the current one is left as it is.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A second call for the same activity reuses the shown dialog instead of stacking another.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            dialog.setCancelable(cancelable);
            return;
        }
        dismissProgress();
        Dialog loading = new Dialog(activity, R.style.WidgetDialog);
        loading.setOwnerActivity(activity);
        loading.setContentView(LayoutInflater.from(activity).inflate(R.layout.widget_progress_dialog, null));
        loading.setCancelable(cancelable);
        // Touches outside never close it, even when the back key may.
        loading.setCanceledOnTouchOutside(false);
        dialog = loading;
        loading.show();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismissProgress() {
        // The field is cleared first, so a dialog that is already hidden or whose activity has
        // been destroyed is still forgotten.
        Dialog shown = dialog;
        dialog = null;
        if (shown == null || !shown.isShowing()) {
            return;
        }
        Activity owner = shown.getOwnerActivity();
        // A dialog with no owner is still dismissed; one whose owner has been destroyed is
        // skipped.
        if (owner == null || !owner.isDestroyed()) {
            shown.dismiss();
        }
    }
}
