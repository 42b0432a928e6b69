/*
 * Switches between a progress area and a tappable message text, and can also show a separate hint
 * text in an optional color. The show and hide methods only change visibilities. showRetry and
 * setLoadingFailureClew also attach a click handler to the message text, which forwards to the
 * listener set through setLoadingOnClickListener and looks that listener up when the tap happens.
 */
package com.wellebex.quote.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.R;

/**
 * 加载首页数据的Layout<br>
 * 固定不变的项目：<br>
 * 1.下拉刷新（布局显示）
 */
@SuppressLint("NewApi")
public class QwLoadingWidget extends LinearLayout {
    /**
     * Every constructor calls initView, so the three views are looked up before any method uses
     * them.
     */
    public QwLoadingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public QwLoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QwLoadingWidget(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 下拉刷新显示档案的TextView
     */
    private TextView refreshTextView;
    /**
     * 提示文字TextView
     */
    private TextView clewTextView;
    /**
     * 下拉得到布局
     */
    private LinearLayout refreshLayout;
    /**
     * 加载数据监听事件
     */
    private OnRetryListener loadingOnClickListener;


    private void initView(Context context) {
        // Inflating with this as root attaches the layout and returns this widget, so the lookups
        // below read its children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_loading_request_widget, this);
        refreshTextView = (TextView) view.findViewById(R.id.RefreshRequestReturnClewTV);
        clewTextView = (TextView) view.findViewById(R.id.RefreshClewTV);
        refreshLayout = (LinearLayout) view.findViewById(R.id.RefreshLayout);
    }


    /**
     * 显示下拉刷新控件，结果：显示刷新数据进度条
     */
    public void showRefreshLayout() {
        refreshTextView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示提示文字，颜色不为0时同时设置文字颜色
     */
    public void showClew(String charSequence, int color) {
        // Null or empty text does nothing and leaves the hint's visibility and text as they were;
        // a color of 0 keeps the current color, so showClew("Done", 0) changes only the text.
        if (!TextUtils.isEmpty(charSequence)) {
            clewTextView.setVisibility(View.VISIBLE);
            clewTextView.setText(charSequence.toString());
            if (color != 0)
                clewTextView.setTextColor(color);
        }
    }

    public boolean isLayoutShown() {
        // GONE and INVISIBLE both count as not shown.
        return refreshLayout.getVisibility() == View.VISIBLE;
    }

    public void hideLayout() {
        // Only a visible layout is set to GONE; an INVISIBLE one is left as it is.
        if (refreshLayout.getVisibility() == View.VISIBLE) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏“刷新TextView”、“刷新Layout”这两个View
     */
    public void hideContent() {
        // The hint text is not touched here; hideAllViews hides the same two views.
        refreshTextView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏“刷新TextView”、“刷新Layout”这两个View
     */
    public void hideAllViews() {
        refreshTextView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * 显示继续加载TextView<br>
     * 点击这个TextView会回调重试接口
     */
    public void showRetry() {
        refreshTextView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        // Each call replaces any earlier handler; the text and its color stay as set before,
        // including red from setLoadingFailureClew.
        refreshTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingOnClickListener.onRetry();
            }
        });
    }


    /**
     * 获取加载数据的单击监听
     */
    public OnRetryListener getLoadingOnClickListener() {
        return loadingOnClickListener;
    }

    /**
     * 以红色文字显示传入的加载数据失败提示，点击后回调重试接口
     */
    public void setLoadingFailureClew(String refreshFailureClew) {
        refreshLayout.setVisibility(View.GONE);
        refreshTextView.setVisibility(View.VISIBLE);
        refreshTextView.setText(refreshFailureClew);
        // The red color stays on this text view after the call, since no other method here resets
        // its color.
        refreshTextView.setTextColor(Color.RED);
        refreshTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingOnClickListener.onRetry();
            }
        });
    }

    /**
     * 设置加载数据TextView的监听事件
     */
    public void setLoadingOnClickListener(OnRetryListener loadingOnClickListener) {
        // Can be set after showRetry, because the click handlers read this field at tap time.
        this.loadingOnClickListener = loadingOnClickListener;
    }


    /**
     * LoadingWidget控件中的重试接口，需要声明<br>
     * QwLoadingWidget里面的重试点击事件，你要自己实现<br>
     * QwLoadingWidget不关心你要怎么实现,你只需实现这个接口，你需要的一切都在onRetry这个方法里面<br>
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
