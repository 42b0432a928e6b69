/*
 * Shows a row with an icon, a title, content text, a right-hand image, a new-message dot and a
 * divider line, built by inflating a fixed layout into this RelativeLayout. When the row is
 * inflated from XML, the constructor stores the custom attributes, and onFinishInflate binds the
 * child views and applies those values. Callers then toggle the dot and the right-hand image
 * through the two setters.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qht.qht.R;

public class FoundItem extends RelativeLayout {
    private CharSequence      titleText;
    private CharSequence      contentText;
    private Drawable          iconDrawable;
    private ColorStateList titleTextColor;
    private ColorStateList contentTextColor;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private ImageView newMessageView;
    private View line;

    /**
     * True when the found_with_line attribute is absent.
     */
    private boolean showLine;
    private View newMessageDot;
    private Drawable newMessageIcon;

    public FoundItem(Context context) {
        super(context);
        // Child view fields are assigned in onFinishInflate, which runs when this view is
        // inflated from XML. Here the views the setters below use are looked up directly.
        initView(context);
        newMessageView = (ImageView) findViewById(R.id.iv_new_message);
        newMessageDot = findViewById(R.id.view_has_new);
    }

    public FoundItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute values are only stored here and are applied in onFinishInflate.
        parseAttributes(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout's views become children of this view, so findViewById
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_found_item, this, true);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Absent attributes give null, or true for the line flag, and the TypedArray is recycled
        // only after every value has been copied out.
        TypedArray array = context.obtainStyledAttributes(attrs, com.talrivex.magnifier.R.styleable.FoundItem);
        titleTextColor = array.getColorStateList(com.talrivex.magnifier.R.styleable.FoundItem_found_title_text_color);
        contentTextColor = array.getColorStateList(com.talrivex.magnifier.R.styleable.FoundItem_found_content_text_color);
        titleText = array.getText(com.talrivex.magnifier.R.styleable.FoundItem_found_title_text);
        contentText = array.getText(com.talrivex.magnifier.R.styleable.FoundItem_found_content_text);
        iconDrawable = array.getDrawable(com.talrivex.magnifier.R.styleable.FoundItem_found_icon);
        showLine = array.getBoolean(com.talrivex.magnifier.R.styleable.FoundItem_found_with_line, true);
        newMessageIcon = array.getDrawable(com.talrivex.magnifier.R.styleable.FoundItem_found_new_message_icon);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.iv_found_item);
        titleView = (TextView) findViewById(R.id.tv_title_found);
        contentView = (TextView) findViewById(R.id.tv_content_found);
        newMessageView = (ImageView) findViewById(R.id.iv_new_message);
        newMessageDot = findViewById(R.id.view_has_new);
        line = findViewById(R.id.line_found);
        // INVISIBLE hides the line but keeps its space, so the row height stays the same.
        if (!showLine){
            line.setVisibility(INVISIBLE);
        }

        iconView.setImageDrawable(iconDrawable);
        // The right-hand image is set only when the new-message icon attribute is present.
        // Otherwise it keeps the layout's own image.
        if (newMessageIcon != null){
            newMessageView.setImageDrawable(newMessageIcon);
        }

        // Colors are applied only when the attribute is present, like AboutItem.
        if (titleTextColor != null) {
            titleView.setTextColor(titleTextColor);
        }
        titleView.setText(titleText);
        if (contentTextColor != null) {
            contentView.setTextColor(contentTextColor);
        }
        contentView.setText(contentText);
    }

    public void setHasNewViewShow(boolean visibility) {
        // False maps to INVISIBLE rather than GONE, so the dot's space is kept.
        newMessageDot.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightImgViewShow(int show) {
        // The int goes straight to setVisibility, so it takes a View visibility constant such as
        // View.GONE.
        newMessageView.setVisibility(show);
    }
}
