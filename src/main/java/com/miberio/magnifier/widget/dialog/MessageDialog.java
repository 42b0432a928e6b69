/*
 * Assembles an alert dialog from a single inflated layout whose parts are shown only when the
 * Builder has something for them. The Builder stores the settings, create() turns them into a new
 * MessageDialog each time it is called, and bindButton wires each button to call its listener and
 * then dismiss. The show helpers overwrite the icon, title, message and both buttons before
 * creating and showing, while gravity, background, button style and cancel flags stay on the
 * Builder from call to call.
 */
package com.miberio.magnifier.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * The app's alert dialog: an optional icon and title, a message or a view of the caller's, and up
 * to two buttons. A button calls its listener with the dialog and then closes the dialog.
 */
public class MessageDialog extends Dialog {

    /**
     * Uses the app's dialog theme; create() always takes this path.
     */
    public MessageDialog(Context context) {
        this(context, R.style.WidgetDialog);
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each setter returns the Builder, so calls can be chained before create() or one of the show
     * helpers.
     */
    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * Only showMessage(int, int) changes this, and the value stays on the Builder for later
         * dialogs made with it.
         */
        private int messageGravity = Gravity.CENTER;
        private View view;
        private int iconRes;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;
        private boolean cancelable = true;
        /**
         * It only takes effect while cancelable is also true, as create() combines the two.
         */
        private boolean canceledOnTouchOutside = true;
        /**
         * For this field and the two below it, 0 means unset, and the layout's own styling is
         * kept.
         */
        private int backgroundRes;
        private int buttonBackgroundRes;
        private int buttonTextColorRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(context.getText(messageRes));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setPositiveButton(int textRes, OnClickListener listener) {
            return setPositiveButton(context.getText(textRes), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, OnClickListener listener) {
            return setNegativeButton(context.getText(textRes), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** The dialog's background drawable. */
        public Builder setBackground(int drawableRes) {
            this.backgroundRes = drawableRes;
            return this;
        }

        /** The buttons' background drawable. */
        public Builder setButtonBackground(int drawableRes) {
            this.buttonBackgroundRes = drawableRes;
            return this;
        }

        /** The buttons' text colour (a colour or colour-state-list resource). */
        public Builder setButtonTextColor(int colorRes) {
            this.buttonTextColorRes = colorRes;
            return this;
        }

        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(context);
            // The layout is inflated without a parent because setContentView attaches it
            // afterwards.
            View root = LayoutInflater.from(context).inflate(R.layout.widget_message_dialog, null);
            if (backgroundRes != 0) {
                root.setBackgroundResource(backgroundRes);
            }
            ImageView iconView = (ImageView) root.findViewById(R.id.widget_dialog_icon);
            // Icon 0 leaves the icon view as the layout sets it.
            if (iconRes != 0) {
                iconView.setImageResource(iconRes);
                iconView.setVisibility(View.VISIBLE);
            }
            TextView titleView = (TextView) root.findViewById(R.id.widget_dialog_title);
            // TextUtils.isEmpty treats null and an empty text alike, so neither shows a title; the
            // message check below works the same way.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            TextView messageView = (TextView) root.findViewById(R.id.widget_dialog_message);
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
                messageView.setGravity(messageGravity);
                messageView.setVisibility(View.VISIBLE);
            }
            if (view != null) {
                // A view can have only one parent, so the caller's view is first taken out of any
                // layout it is in, for example one from an earlier dialog made by this Builder.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                FrameLayout custom = (FrameLayout) root.findViewById(R.id.widget_dialog_custom);
                custom.addView(view);
                custom.setVisibility(View.VISIBLE);
            }
            // The positive and negative buttons pass BUTTON_POSITIVE and BUTTON_NEGATIVE, so one
            // listener can serve both.
            bindButton(dialog, (Button) root.findViewById(R.id.widget_dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) root.findViewById(R.id.widget_dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With neither text set, the whole button row is hidden, and the dialog can only be
            // closed by cancelling it or by the caller.
            if (positiveText == null && negativeText == null) {
                root.findViewById(R.id.widget_dialog_buttons).setVisibility(View.GONE);
            }
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            // A dialog that is not cancelable never closes on an outside touch; for example
            // cancelable false with canceledOnTouchOutside true gives false.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            return dialog;
        }

        private void bindButton(final MessageDialog dialog, Button button, CharSequence text,
                                final OnClickListener listener, final int which) {
            // A null text leaves the button as the layout sets it, so an empty string still shows
            // a button but null does not.
            if (text == null) {
                return;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            if (buttonBackgroundRes != 0) {
                button.setBackgroundResource(buttonBackgroundRes);
            }
            if (buttonTextColorRes != 0) {
                // getColorStateList also accepts a plain colour resource, which then applies to
                // every button state.
                button.setTextColor(context.getResources().getColorStateList(buttonTextColorRes));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Every button closes the dialog after its listener, even when the listener is
                    // null.
                    dialog.dismiss();
                }
            });
        }

        /** Shows an HTML message with an OK button. */
        public void setHtmlMessage(String html) {
            setMessage(Html.fromHtml(html));
            // A positive button set earlier is kept; otherwise an OK button with no listener is
            // added.
            if (positiveText == null) {
                setPositiveButton(R.string.widget_positive, null);
            }
            // Each call makes and shows a new dialog; the Builder keeps the HTML message
            // afterwards.
            create().show();
        }

        /** Shows a message with an OK button. */
        public void showMessage(String message) {
            // Icon 0 and a null title hide both parts; the null positive text falls back to OK.
            showDialog(0, null, message, null, null, null, null);
        }

        public void showMessage(int messageRes) {
            showMessage(messageRes, Gravity.CENTER);
        }

        /** Shows a message laid out with the given gravity, with an OK button. */
        public void showMessage(int messageRes, int gravity) {
            // The gravity is stored on the Builder, so it also applies to later dialogs shown by
            // this Builder.
            messageGravity = gravity;
            showDialog(0, null, context.getString(messageRes), null, null, null, null);
        }

        /** Shows a message with one button (OK when the text is null) calling the listener. */
        public void showMessage(String message, String positiveText, OnClickListener listener) {
            showDialog(0, null, message, null, null, positiveText, listener);
        }

        /** Shows a title and a message with an OK button calling the listener. */
        public void showDialog(String title, String message, OnClickListener listener) {
            showDialog(0, title, message, null, null, null, listener);
        }

        /**
         * Shows the dialog: an icon (0 for none), a title and a message (null for none), a negative
         * button only when its text is given, and the positive button (OK when its text is null).
         */
        public void showDialog(int iconRes, CharSequence title, CharSequence message,
                               String negativeText, OnClickListener negativeListener,
                               String positiveText, OnClickListener positiveListener) {
            // Every display part is overwritten, so nothing from an earlier show call on this
            // Builder carries over except gravity, background, button style and cancel flags.
            setIcon(iconRes);
            setTitle(title);
            setMessage(message);
            if (negativeText != null) {
                setNegativeButton(negativeText, negativeListener);
            } else {
                // The negative text is cleared on purpose, so a negative button set by an earlier
                // call does not come back.
                setNegativeButton((CharSequence) null, null);
            }
            if (positiveText != null) {
                setPositiveButton(positiveText, positiveListener);
            } else {
                // With no text given, the OK string resource is used, and positiveListener is
                // still attached.
                setPositiveButton(R.string.widget_positive, positiveListener);
            }
            create().show();
        }
    }
}
