/*
 * Builds a popup that spans the screen's width, is only as tall as its content, and closes when
 * the user touches outside it. The Builder collects the content view and the focus flag, and
 * create() applies them together with fixed size and touch settings.
 */
package com.miberio.magnifier.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup holding the caller's view, closed by a touch outside it. */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private View contentView;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public CustomPopupWindow create() {
            CustomPopupWindow popup = new CustomPopupWindow(context);
            popup.setContentView(contentView);
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(focusable);
            // With outside touches allowed, a tap beyond the content dismisses the popup.
            popup.setOutsideTouchable(true);
            // Colour 0 is fully transparent, so only the caller's view is seen and nothing is
            // drawn around it.
            popup.setBackgroundDrawable(new ColorDrawable(0));
            return popup;
        }
    }
}
