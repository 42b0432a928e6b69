/*
 * Wraps one scrollable child between a header and a footer in a vertical LinearLayout, and moves
 * all three by changing only the header's top margin. At rest that margin is minus the header
 * height, which keeps the header just above the visible area. onInterceptTouchEvent uses the raw
 * finger travel to decide whether a drag is a pull down at the content's top or a pull up at its
 * bottom, and takes the gesture if so. onTouchEvent then shifts the margin by a damped amount. On
 * release it starts headerRefresh or footerRefresh, or snaps back. While either refresh flag is
 * set no new pull starts, until the caller runs the matching complete method.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * Holds a scrolling view (the child from the layout) between a header and a footer: pulling the
 * content down at its top past the header's height refreshes (header listener), pulling it up at
 * its bottom past the footer's height loads more (footer listener); the caller ends either with
 * the matching complete call.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * These are the values of pullDirection; 0 means no pull is in progress, and onTouchEvent then
     * ignores events.
     */
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;
    /**
     * This is the fraction of finger travel applied to the margin: a 50 px drag moves the header
     * 20 px.
     */
    private static final float RESISTANCE = 0.4f;

    private final View headerView;
    private final View footerView;
    private final TextView headerText;
    private final TextView headerUpdated;
    private final ProgressBar headerProgress;
    private final TextView footerText;
    private final ProgressBar footerProgress;
    private final int touchSlop;
    /**
     * Both heights are read from the inflated layout params, so the header and footer layouts need
     * fixed pixel heights for the margin arithmetic to hold.
     */
    private int headerHeight;
    private int footerHeight;
    private float lastY;
    private float downY;
    private int pullDirection;
    private boolean headerRefreshing;
    private boolean footerRefreshing;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against this layout without attaching gives the views
        // LinearLayout.LayoutParams, which the margin helpers cast to.
        headerView = inflater.inflate(R.layout.widget_pull_to_refresh_header, this, false);
        footerView = inflater.inflate(R.layout.widget_pull_to_refresh_footer, this, false);
        headerText = (TextView) headerView.findViewById(R.id.widget_pull_header_text);
        headerUpdated = (TextView) headerView.findViewById(R.id.widget_pull_header_updated);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.widget_pull_header_progress);
        footerText = (TextView) footerView.findViewById(R.id.widget_pull_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.widget_pull_footer_progress);
        headerHeight = headerView.getLayoutParams().height;
        footerHeight = footerView.getLayoutParams().height;
        // The header goes in at index 0 before any XML children are added, and onFinishInflate
        // appends the footer, so the order is header, content, footer.
        addView(headerView, 0);
        setHeaderTopMargin(-headerHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(footerView);
    }

    private View getContent() {
        // Only the child between header and footer counts as content; with fewer than three
        // children no pull can start.
        return getChildCount() > 2 ? getChildAt(1) : null;
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int margin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = margin;
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - downY;
                View content = getContent();
                // A pull never starts while a refresh is running or before the finger has moved
                // past the system touch slop.
                if (content == null || headerRefreshing || footerRefreshing || Math.abs(dy) < touchSlop) {
                    return false;
                }
                // When canScrollVertically(-1) is false the content is already at its top, so the
                // drag belongs to this view; a header listener must also be set.
                if (dy > 0 && onHeaderRefreshListener != null && !content.canScrollVertically(-1)) {
                    pullDirection = PULL_DOWN;
                    // Resetting lastY here makes the first move in onTouchEvent measure from the
                    // takeover point, so the header does not jump by the slop distance.
                    lastY = e.getRawY();
                    return true;
                }
                if (dy < 0 && onFooterRefreshListener != null && !content.canScrollVertically(1)) {
                    pullDirection = PULL_UP;
                    lastY = e.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pullDirection == 0) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (e.getRawY() - lastY) * RESISTANCE;
                lastY = e.getRawY();
                // With a 100 px header, the margin starts at -100; 250 px of downward travel adds
                // 100 and reaches 0, where the release text appears.
                int margin = (int) (getHeaderTopMargin() + dy);
                // Each direction is clamped at the rest margin, so reversing the finger mid-pull
                // cannot move the view past rest the other way.
                if (pullDirection == PULL_DOWN) {
                    margin = Math.max(margin, -headerHeight);
                    headerText.setText(margin >= 0 ? R.string.widget_release_to_refresh : R.string.widget_pull_to_refresh);
                } else {
                    margin = Math.min(margin, -headerHeight);
                    // With a 100 px header and an 80 px footer, the load text appears once the
                    // margin reaches -180, after 200 px of upward finger travel.
                    footerText.setText(-margin >= headerHeight + footerHeight ? R.string.widget_release_to_load : R.string.widget_pull_to_load);
                }
                setHeaderTopMargin(margin);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL are handled alike: past the threshold the refresh starts,
                // otherwise the header returns to rest, and pullDirection is cleared either way.
                int top = getHeaderTopMargin();
                if (pullDirection == PULL_DOWN && top >= 0) {
                    headerRefresh();
                } else if (pullDirection == PULL_UP && -top >= headerHeight + footerHeight) {
                    footerRefresh();
                } else {
                    setHeaderTopMargin(-headerHeight);
                }
                pullDirection = 0;
                return true;
        }
        return true;
    }

    /** Shows the header refreshing and tells the header listener. */
    public void headerRefresh() {
        headerRefreshing = true;
        // The flag is set before the listener runs, so isHeaderRefreshing is already true inside
        // the callback; margin 0 shows the whole header.
        setHeaderTopMargin(0);
        headerText.setText(R.string.widget_refreshing);
        headerProgress.setVisibility(VISIBLE);
        if (onHeaderRefreshListener != null) {
            onHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /** Shows the footer loading and tells the footer listener. */
    public void footerRefresh() {
        footerRefreshing = true;
        // Shifting by the header plus footer height hides the header and lifts the content far
        // enough to show the whole footer.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerText.setText(R.string.widget_loading_more);
        footerProgress.setVisibility(VISIBLE);
        if (onFooterRefreshListener != null) {
            onFooterRefreshListener.onFooterRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        headerRefreshing = false;
        setHeaderTopMargin(-headerHeight);
        headerText.setText(R.string.widget_pull_to_refresh);
        headerProgress.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        footerRefreshing = false;
        setHeaderTopMargin(-headerHeight);
        footerText.setText(R.string.widget_pull_to_load);
        footerProgress.setVisibility(GONE);
    }

    public boolean isHeaderRefreshing() {
        return headerRefreshing;
    }

    public boolean isFooterRefreshing() {
        return footerRefreshing;
    }

    public void setLastUpdated(String lastUpdated) {
        // Passing null hides the last-updated line; otherwise the text is formatted into the
        // widget_last_updated resource.
        if (lastUpdated == null) {
            headerUpdated.setVisibility(GONE);
        } else {
            headerUpdated.setText(getResources().getString(R.string.widget_last_updated, lastUpdated));
            headerUpdated.setVisibility(VISIBLE);
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.onFooterRefreshListener = listener;
    }
}
