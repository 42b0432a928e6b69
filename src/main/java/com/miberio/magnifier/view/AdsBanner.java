/*
 * Combines a gallery of banner items with a dot indicator. Selecting an item in the gallery, by
 * swipe or by scrollToNext, moves the indicator to the same position. Callers advance the banner
 * and receive item clicks through this view.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.qht.qht.R;

/**
 * 广告浏览器
 */
public class AdsBanner extends FrameLayout {

    private static final float ASPECT_RATIO = 0.7446F;
    private MyGallery gallery;
    private FlowIndicator indicator;

    public AdsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdsBanner(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_ads_banner, this, true);
        gallery = (MyGallery) findViewById(R.id.gallery_ads);
        indicator = (FlowIndicator) findViewById(R.id.flow_indicator);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (indicator != null) {
                    indicator.setSelection(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void scrollToNext() {
        // An empty gallery returns early, which also keeps the modulo below from dividing by zero.
        if (gallery == null || gallery.getCount() == 0) { return; }
        // Wraps past the end: with 5 items and position 4 selected, (4 + 1) % 5 gives 0, the first
        // item.
        int selection = (gallery.getSelectedItemPosition() + 1) % gallery.getCount();
        gallery.setSelection(selection);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (gallery != null) {
            gallery.setOnItemClickListener(listener);
        }
    }
}
