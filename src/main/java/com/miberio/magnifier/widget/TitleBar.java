/*
 * Builds the title bar by inflating a fixed layout into itself and looking up its child views by
 * id. The back icon and the left text share one click handler. That handler gives the press to the
 * back listener if one is set, and otherwise finishes the hosting activity. The right text view
 * acts as one button for text and icon, and reports clicks to the button listener. XML attributes
 * set the initial title, texts, icons and back-button visibility, and the public setters change
 * them later.
 */
package com.miberio.magnifier.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * The app's title bar: a back button (finishes the activity unless a listener takes the press), a
 * title with an optional subtitle, an optional left text and a right button of text and/or icon.
 */
public class TitleBar extends RelativeLayout {

    public interface ButtonsClickListener {
        void onButtonClick(View view);
    }

    public interface OnBackPressedListener {
        void onBackPressed(View view);
    }

    private final ImageView backView;
    private final TextView leftTextView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView rightTextView;
    private ButtonsClickListener buttonsClickListener;
    private OnBackPressedListener onBackPressedListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so its children can be found by id right after.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        // The default background and height apply only when XML or a style has not set them.
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_title_bar_bg);
        }
        if (getMinimumHeight() == 0) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.widget_title_bar_height));
        }
        backView = (ImageView) findViewById(R.id.widget_title_bar_back);
        leftTextView = (TextView) findViewById(R.id.widget_title_bar_left_text);
        titleView = (TextView) findViewById(R.id.widget_title_bar_title);
        subtitleView = (TextView) findViewById(R.id.widget_title_bar_subtitle);
        rightTextView = (TextView) findViewById(R.id.widget_title_bar_right_text);

        // Shared by the back icon and the left text, so both act as back.
        OnClickListener backClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackPressedListener != null) {
                    onBackPressedListener.onBackPressed(v);
                } else {
                    // If no activity is found in the context chain, the press does nothing.
                    Activity activity = findActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        };
        backView.setOnClickListener(backClick);
        leftTextView.setOnClickListener(backClick);
        // A click with no button listener set does nothing.
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonsClickListener != null) {
                    buttonsClickListener.onButtonClick(v);
                }
            }
        });

        // Views created in code skip this block and show the layout's defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
            setTitle(a.getText(R.styleable.TitleBar_titleBarTitle));
            CharSequence left = a.getText(R.styleable.TitleBar_titleBarLeftText);
            if (!TextUtils.isEmpty(left)) {
                leftTextView.setText(left);
                leftTextView.setVisibility(VISIBLE);
            }
            CharSequence right = a.getText(R.styleable.TitleBar_titleBarRightText);
            if (!TextUtils.isEmpty(right)) {
                rightTextView.setText(right);
                rightTextView.setVisibility(VISIBLE);
            }
            Drawable rightDrawable = a.getDrawable(R.styleable.TitleBar_titleBarRightDrawable);
            if (rightDrawable != null) {
                setRightDrawable(rightDrawable);
            }
            // A resource id of 0 means the attribute is absent, so the back icon keeps its
            // default.
            int backRes = a.getResourceId(R.styleable.TitleBar_titleBarBackDrawable, 0);
            if (backRes != 0) {
                setBackButtonDrawable(backRes);
            }
            // The back button is shown unless the attribute is set to false.
            setBackButtonGone(!a.getBoolean(R.styleable.TitleBar_titleBarBackVisible, true));
            a.recycle();
        }
    }

    /**
     * Unwraps ContextWrapper layers (such as a theme wrapper around an activity) until an Activity
     * is found; returns null if the chain ends first.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitleAndSubtitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // An empty or null subtitle hides the subtitle row; otherwise it is shown.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public CharSequence getTitleText() {
        return titleView.getText();
    }

    public View getBackView() {
        return backView;
    }

    public void setBackButtonDrawable(int drawableRes) {
        backView.setImageResource(drawableRes);
    }

    public void setBackButtonGone(boolean gone) {
        backView.setVisibility(gone ? GONE : VISIBLE);
    }

    /** A text beside the back button that goes back too. */
    public void setLeftText(int textRes) {
        leftTextView.setText(textRes);
        leftTextView.setVisibility(VISIBLE);
    }

    public void setRightText(int textRes, ButtonsClickListener listener) {
        setRightText(getResources().getString(textRes), listener);
    }

    public void setRightText(String text, ButtonsClickListener listener) {
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
        // Replaces any earlier button listener; passing null stops the clicks from being reported.
        buttonsClickListener = listener;
    }

    public void setRightDrawable(Drawable drawable) {
        // The icon goes at the start of the right text view at its natural size, next to any text.
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        rightTextView.setVisibility(VISIBLE);
    }

    public void setRightTextGone(boolean gone) {
        rightTextView.setVisibility(gone ? GONE : VISIBLE);
    }

    public void setRightTextColorRes(int colorRes) {
        rightTextView.setTextColor(getResources().getColorStateList(colorRes));
    }

    /**
     * Uses the same field as setRightText's listener, so whichever is called last wins.
     */
    public void setOnButtonsClickListener(ButtonsClickListener listener) {
        buttonsClickListener = listener;
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }
}
