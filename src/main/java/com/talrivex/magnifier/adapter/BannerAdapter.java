/*
 * Builds the pages of a rolling banner, one page per news item in the given list. Each call to
 * getView creates a new FrameLayout holding a center-cropped image loaded by Picasso from the
 * item's middle banner URL. When showTitle is set, a white title text is laid over the bottom edge
 * of the image. The page count is the list size.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.squareup.picasso.Picasso;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.NewsNoticeModel;

import java.util.List;

/**
 * 轮播横幅：每页一张新闻的横幅图片；showTitle 时图片下方压着新闻标题
 */
public class BannerAdapter extends StaticPagerAdapter {

    private final List<NewsNoticeModel.New> newsList;
    private final Context context;
    private final boolean showTitle;

    public BannerAdapter(List<NewsNoticeModel.New> newsList, Context context, boolean showTitle) {
        this.newsList = newsList;
        this.context = context;
        this.showTitle = showTitle;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // position is used directly as a list index, so it must lie between 0 and the list size
        // minus one.
        NewsNoticeModel.New news = newsList.get(position);
        FrameLayout page = new FrameLayout(context);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With an empty or null URL no load is started and the image view stays blank, but the
        // page is still added.
        if (!TextUtils.isEmpty(news.getMiddleBanner())) {
            Picasso.with(context).load(news.getMiddleBanner()).into(imageView);
        }
        page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The title is added after the image, so the FrameLayout draws it on top; Gravity.BOTTOM
        // pins it to the lower edge.
        if (showTitle) {
            TextView titleView = new TextView(context);
            titleView.setText(news.getTitle());
            titleView.setTextColor(context.getResources().getColor(R.color.color_white));
            // setPadding takes raw pixels, so this spacing does not scale with screen density.
            titleView.setPadding(16, 8, 16, 8);
            page.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return page;
    }

    @Override
    public int getCount() {
        // Reads the list's current size, so items added to the shared list count once the pager
        // refreshes.
        return newsList.size();
    }
}
