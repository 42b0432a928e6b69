/*
 * Builds a two-part switch from two equal-width text views inside a horizontal LinearLayout. The
 * checked part is kept in one field and shown through each view's selected state. A click on a
 * part calls setCheckedPart, which updates the views and tells the listener only when the part
 * really changes. Labels come from XML attributes or setTabTexts, and default backgrounds and text
 * colours are set in the constructor.
 */
package com.miberio.magnifier.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/** A switch of two parts, left and right; one is checked, and checking the other is reported. */
public class TabSwitcher extends LinearLayout {

    public enum Part {
        Left, Right
    }

    public interface OnTabSwitchListener {
        void onTabSwitch(TabSwitcher switcher, Part part);
    }

    private final TextView left;
    private final TextView right;
    /**
     * Left is checked from the start, and no switch is reported for this initial state.
     */
    private Part checkedPart = Part.Left;
    private OnTabSwitchListener listener;

    public TabSwitcher(Context context) {
        this(context, null);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Left is created first, so it is child 0 and sits on the left.
        left = makePart(context, R.id.widget_tab_switcher_left, Part.Left);
        right = makePart(context, R.id.widget_tab_switcher_right, Part.Right);
        setTabBackgrounds(R.drawable.widget_tab_left, R.drawable.widget_tab_right);
        setTextColor(R.color.widget_tab_text);
        // Marks the initial checked part before any listener can be set.
        updateChecked();
        // Reads the two labels from the layout attributes.
        TypedArray labels = context.obtainStyledAttributes(attrs, R.styleable.TabSwitcher);
        left.setText(labels.getText(R.styleable.TabSwitcher_tabLeftText));
        right.setText(labels.getText(R.styleable.TabSwitcher_tabRightText));
        labels.recycle();
    }

    /**
     * The click listener captures its own part, so each view checks the part it stands for.
     */
    private TextView makePart(Context context, int id, final Part part) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckedPart(part);
            }
        });
        // Weight 1 with zero base width splits the row into equal halves.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    public void setTabTexts(int leftRes, int rightRes) {
        left.setText(leftRes);
        right.setText(rightRes);
    }

    public void setTabBackgrounds(int leftRes, int rightRes) {
        left.setBackgroundResource(leftRes);
        right.setBackgroundResource(rightRes);
    }

    /** The parts' text colour: a colour state list whose selected state marks the checked part. */
    public void setTextColor(int colorRes) {
        left.setTextColor(getResources().getColorStateList(colorRes));
        right.setTextColor(getResources().getColorStateList(colorRes));
    }

    public Part getCheckedPart() {
        return checkedPart;
    }

    /** Checks the part; when it changes, the listener hears of it. */
    public void setCheckedPart(Part part) {
        // Checking the part that is already checked, by click or by code, does nothing and reports
        // nothing.
        if (part == checkedPart) {
            return;
        }
        checkedPart = part;
        updateChecked();
        // The listener is called after the views show the new state.
        if (listener != null) {
            listener.onTabSwitch(this, part);
        }
    }

    private void updateChecked() {
        left.setSelected(checkedPart == Part.Left);
        right.setSelected(checkedPart == Part.Right);
    }

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        this.listener = listener;
    }
}
