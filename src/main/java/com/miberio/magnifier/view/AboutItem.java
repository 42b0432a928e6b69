/*
 * Shows a row of icon, title, content text and a divider line, built by inflating a fixed layout
 * into this RelativeLayout. When the row is inflated from XML, the constructor reads the custom
 * attributes into fields, and onFinishInflate then finds the child views and applies those values.
 * Callers can afterwards read or replace the content text through the child view.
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

public class AboutItem extends RelativeLayout {

    private CharSequence titleText;
    private CharSequence contentText;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private View      line;
    /**
     * Read from the about_with_line attribute and true when it is absent; when false,
     * onFinishInflate hides the divider.
     */
    private boolean showLine;
    private Drawable iconDrawable;
    private ColorStateList titleTextColor;
    private ColorStateList contentTextColor;

    public AboutItem(Context context) {
        super(context);
        // onFinishInflate only runs when this view is inflated from XML, so the child view fields
        // are assigned here. The getters and setters below depend on that.
        initView(context);
        iconView = (ImageView) findViewById(R.id.iv_about_icon);
        titleView = (TextView) findViewById(R.id.tv_text_about);
        contentView = (TextView) findViewById(R.id.tv_content_about);
        line = findViewById(R.id.line_about);
    }

    public AboutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute values are only stored here and are applied to the child views later, in
        // onFinishInflate.
        parseAttributes(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout's views become children of this view, so findViewById
        // on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_about_item, this,true);
    }
    private void parseAttributes(Context context, AttributeSet attrs) {
        // Each getter returns null, or the given default, when its attribute is absent, and
        // onFinishInflate checks the colors for that null. The TypedArray is recycled only after
        // every value has been copied out.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.talrivex.magnifier.R.styleable.AboutItem);
        titleTextColor = ta.getColorStateList(com.talrivex.magnifier.R.styleable.AboutItem_about_title_text_color);
        contentTextColor = ta.getColorStateList(com.talrivex.magnifier.R.styleable.AboutItem_about_content_text_color);

        titleText = ta.getText(com.talrivex.magnifier.R.styleable.AboutItem_about_title_text);
        contentText = ta.getText(com.talrivex.magnifier.R.styleable.AboutItem_about_content_text);
        iconDrawable = ta.getDrawable(com.talrivex.magnifier.R.styleable.AboutItem_about_icon);
        showLine = ta.getBoolean(com.talrivex.magnifier.R.styleable.AboutItem_about_with_line,true);

        ta.recycle();
    }

    /**
     * Reads the child TextView rather than the contentText field, so the result reflects any later
     * setContentText call.
     */
    public String getContentText() {
        return contentView.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.iv_about_icon);
        titleView = (TextView) findViewById(R.id.tv_text_about);
        contentView = (TextView) findViewById(R.id.tv_content_about);
        line = findViewById(R.id.line_about);

        // INVISIBLE hides the line but keeps its space in the layout, so the row height does not
        // change.
        if (!showLine){
            line.setVisibility(INVISIBLE);
        }
        iconView.setImageDrawable(iconDrawable);
        // Without the color attribute, the title keeps the color set in the layout.
        if (titleTextColor != null){
            titleView.setTextColor(titleTextColor);
        }
        titleView.setText(titleText);
        if (contentTextColor != null){
            contentView.setTextColor(contentTextColor);
        }
        contentView.setText(contentText);
    }

    public void setContentText(String contentText) {
        this.contentView.setText(contentText);
    }
}
