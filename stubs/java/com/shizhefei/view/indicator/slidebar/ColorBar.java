package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

import com.shizhefei.view.indicator.Indicator;

/**
 * Stand-in for com.shizhefei:ViewPagerIndicator's ColorBar (not served by any registry): a solid
 * bar of one colour under the selected tab; its width is the tab's unless set.
 */
public class ColorBar implements Indicator.ScrollBar {

    private final View view;
    private final int height;
    private int width;

    public ColorBar(Context context, int color, int height) {
        this.view = new View(context);
        this.view.setBackgroundColor(color);
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public int getHeight(int tabHeight) {
        return height == 0 ? tabHeight : height;
    }

    @Override
    public int getWidth(int tabWidth) {
        return width == 0 ? tabWidth : Math.min(width, tabWidth);
    }
}
