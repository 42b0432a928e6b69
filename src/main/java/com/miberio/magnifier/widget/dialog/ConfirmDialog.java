/*
 * Hosts a fixed-layout dialog showing one message with two buttons. The constructor wires both
 * buttons once, and each click handler reads the listener field at click time, so the setters can
 * be called before or after the dialog is shown. A caller chains the setters, which return this,
 * and then calls showMessage to fill the text and display the dialog.
 */
package com.miberio.magnifier.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * The order-placed dialog: the server's message, a "view orders" button and an OK button. Either
 * button closes the dialog after calling its listener.
 */
public class ConfirmDialog extends android.app.Dialog {

    /**
     * Both listeners may stay null; the click handlers then only close the dialog.
     */
    private View.OnClickListener onViewOrdersListener;
    private OnClickListener onConfirmListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.WidgetDialog);
        setContentView(R.layout.widget_confirm_dialog);
        // Only touches outside the dialog are ignored; the back key still cancels it, because
        // cancelable is left at the platform default.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.widget_confirm_view_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewOrdersListener != null) {
                    onViewOrdersListener.onClick(v);
                }
                // The dialog is dismissed after the listener returns, so the listener can still
                // read the dialog's views.
                dismiss();
            }
        });
        findViewById(R.id.widget_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    // The positive-button listener receives this dialog and BUTTON_POSITIVE, the
                    // same as a standard alert's OK button.
                    onConfirmListener.onClick(ConfirmDialog.this, BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
    }

    public ConfirmDialog setOnViewOrdersListener(View.OnClickListener listener) {
        this.onViewOrdersListener = listener;
        return this;
    }

    public ConfirmDialog setOnConfirmListener(OnClickListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    /** Shows the dialog with the message. */
    public void showMessage(String message) {
        ((TextView) findViewById(R.id.widget_confirm_message)).setText(message);
        // The text is set before show(), so the first frame already holds the new message.
        show();
    }
}
