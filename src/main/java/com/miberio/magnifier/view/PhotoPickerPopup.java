/*
 * A full-width popup window inflated from widget_photo_picker_popup, with take, pick and cancel
 * buttons. Every button closes the popup first. Take and pick then call the listener set through
 * their setter, if one is set, and cancel only closes it. The window is created focusable.
 */
package com.miberio.magnifier.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrivex.magnifier.R;

/** A popup at the bottom offering to take a photo or pick one; any choice closes it. */
public class PhotoPickerPopup extends PopupWindow {

    public interface OnOptionClickListener {
        void onClick();
    }

    /**
     * Either listener may stay null, and a click then only closes the popup.
     */
    private OnOptionClickListener onTakePhotoClickListener;
    private OnOptionClickListener onPickPhotoClickListener;

    public PhotoPickerPopup(Activity activity) {
        // The layout is inflated with no parent. The window's width and height come from the
        // arguments, full width and content height, and focusable is true.
        super(LayoutInflater.from(activity).inflate(R.layout.widget_photo_picker_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable is set; on older platform versions a PopupWindow
        // closes on back press or outside touch only when it has one.
        setBackgroundDrawable(new ColorDrawable(0));
        View content = getContentView();
        content.findViewById(R.id.widget_photo_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so the listener runs with the popup already
                // closed.
                dismiss();
                if (onTakePhotoClickListener != null) {
                    onTakePhotoClickListener.onClick();
                }
            }
        });
        content.findViewById(R.id.widget_photo_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPickPhotoClickListener != null) {
                    onPickPhotoClickListener.onClick();
                }
            }
        });
        content.findViewById(R.id.widget_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnTakePhotoClickListener(OnOptionClickListener listener) {
        this.onTakePhotoClickListener = listener;
    }

    public void setOnPickPhotoClickListener(OnOptionClickListener listener) {
        this.onPickPhotoClickListener = listener;
    }
}
