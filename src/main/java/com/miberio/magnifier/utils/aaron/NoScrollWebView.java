/*
 * A WebView that measures to its full content height and turns off its scroll bars and over-scroll
 * effect, so a scrolling parent does the scrolling.
 */
package com.miberio.magnifier.utils.aaron;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 不自己滚动的 WebView：高度按内容撑开，放在可滚动的父布局里由父布局滚动。
 */
public class NoScrollWebView extends WebView {

    public NoScrollWebView(Context context) {
        super(context);
        init();
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec stores the size in its low 30 bits, so MAX_VALUE >> 2 is a very large size
        // that still fits. With AT_MOST, the view then grows as tall as its content needs.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
