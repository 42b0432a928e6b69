package com.wellebex.quote.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.wellebex.quotewidget.R;

/**
 * A vertical layout of header, refreshable view and footer. Negative padding pushes the header and
 * footer out of sight, and scrolling this layout brings them in: negative scrollY reveals the
 * header, positive reveals the footer. Subclasses create the view and report whether it is at its
 * start or end.
 */
public abstract class QwRefreshListBodyWidget<T extends View> extends LinearLayout {


    /**
     * Scroll distance is finger travel divided by this, so a 200 px drag moves the header 100 px.
     */
    static final float DRAG_FACTOR = 2.0f;

    /**
     * Indicates that this list view will be in a mode which only allows "Pull Down to Refresh"
     */
    public static final int MODE_MANUAL_ONLY = 0x1;

    /**
     * Indicates that this list view will be in a mode which only allows "Pull Up to Refresh"
     */
    public static final int MODE_AUTO_ONLY = 0x2;

    /**
     * Indicates that this list view allows both "Pull Down" and "Pull Up".
     */
    public static final int MODE_ALL = 0x3;
    /**
     * Which pull directions are enabled
     */
    private int mode = MODE_MANUAL_ONLY;

    /**
     * Direction of the current pull
     */
    private int lastMode;


    /**
     * State that the header/footerView is hidden, or pulled less than its height
     */
    static final int STATE_RESET = 0;

    /**
     * State that the header/footerView has been pulled beyond its height;
     * releasing now starts a refresh
     */
    static final int STATE_PULL = 1;

    /**
     * State that the listView is refreshing after the user released the pull.
     */
    static final int STATE_RELEASE = 2;

    /**
     * State that the listView is refreshing, started by {@link #setRefreshing(boolean)}.
     */
    static final int STATE_REFRESHING = 3;

    /**
     * The state moves RESET to PULL to RELEASE when a drag is released past the threshold, or
     * straight to REFRESHING from setRefreshing. resetHeader returns it to RESET.
     */
    private int state = STATE_RESET;


    private SmoothScrollRunnable smoothScrollRunnable;

    /**
     * header/footerView that the listView uses when Refreshing
     */
    private QwRefreshListHeadWidget headerLayout;
    private QwRefreshListHeadWidget footerLayout;

    /**
     * Whether Pull-to-Refresh is enabled
     */
    private boolean pullToRefreshEnabled = true;

    /**
     * Whether touch events are consumed while a Refresh is running
     */
    private boolean disableScrollingWhileRefreshing = true;
    /**
     * View that actually is going to be refreshed.
     */
    protected T adapterView;
    /**
     * Is Being Dragged
     */
    private boolean isBeingDragged = false;

    /**
     * Last Motion Registered
     */
    private float lastMotionY;
    /**
     * These are set on ACTION_DOWN. initialTouchY is the zero point of the pull distance, and
     * initialTouchX is used only for the horizontal check.
     */
    private float initialTouchY, initialTouchX;

    /**
     * Height of the header/footerView
     */
    private int headerHeight;

    /**
     * Handler used for the smooth scroll Runnables
     */

    private final Handler handler = new Handler();
    /**
     * Distance to drag before we intercept touch events
     */
    private int touchSlop;

    private Context context;

    /**
     * Current page shown by the list
     */
    private int currentPage;


    public QwRefreshListBodyWidget(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 初始化参数
     *
     * @param context
     * @param mode    pull mode; init overrides it with MODE_ALL
     */
    public QwRefreshListBodyWidget(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public QwRefreshListBodyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        String loadingText = context.getString(R.string.LoadingData);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();
        this.adapterView = this.createRefreshableView(context, attrs);
        addAdapterView(context, this.adapterView);
        // From here on mode is always MODE_ALL, whatever the constructor received, so both header
        // and footer are built.
        mode = MODE_ALL;
        if (mode == MODE_MANUAL_ONLY || mode == MODE_ALL) {
            String loadingPullText = context.getString(R.string.PullDownTurnPage);
            String loadingReleaseText = context.getString(R.string.ReleaseDownTurnPage);
            headerLayout = new QwRefreshListHeadWidget(context, MODE_MANUAL_ONLY, loadingReleaseText, loadingPullText, loadingText);
            addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }

        if (mode == MODE_AUTO_ONLY || mode == MODE_ALL) {
            String loadingPullText = context.getString(R.string.PullUpTurnPage);
            String loadingReleaseText = context.getString(R.string.ReleaseUpTurnPage);
            footerLayout = new QwRefreshListHeadWidget(context, MODE_AUTO_ONLY, loadingReleaseText, loadingPullText, loadingText);
            addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(footerLayout);
            // headerHeight ends as the footer's measured height. That one value serves both
            // paddings and the pull threshold.
            headerHeight = footerLayout.getMeasuredHeight();
        }
        // Hide the header/footer behind negative padding
        switch (mode) {
            case MODE_AUTO_ONLY:
                setPadding(0, 0, 0, -headerHeight);
                break;
            case MODE_ALL:
                // Example: with headerHeight 80, top and bottom padding are both -80, so at
                // scrollY 0 the header and footer sit just outside the visible area.
                setPadding(0, -headerHeight, 0, -headerHeight);
                break;
            default:
                setPadding(0, -headerHeight, 0, 0);
                break;
        }

        // Under MODE_ALL, lastMode stays 0 until a drag sets it to MODE_MANUAL_ONLY or
        // MODE_AUTO_ONLY.
        if (mode != MODE_ALL)
            this.lastMode = mode;

    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Measuring here, before the first layout pass, makes getMeasuredHeight usable in init.
        // Height is unbounded unless a positive fixed height is set.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Checks whether the listView is in a state to pull
     * <p/>
     *
     * @return true if the listView is in a pull-able state, false if it is not
     */
    private boolean isReadyForPull() {
        boolean isReady = false;

        switch (mode) {

            case MODE_AUTO_ONLY:
                isReady = isReadyForPullEnd();
                break;
            case MODE_MANUAL_ONLY:
                isReady = isReadyForPullStart();
                break;

            case MODE_ALL:
                // In MODE_ALL either end is enough. onInterceptTouchEvent then picks the direction
                // from the sign of the move.
                isReady = isReadyForPullEnd() || isReadyForPullStart();
                break;

        }

        return isReady;

    }

    /**
     * Actions a Pull Event
     *
     * @return true if the Event has been handled, false if there has been no change
     */
    private boolean updateHeaderScroll() {

        boolean handled = true;

        int oldY = getScrollY();
        int updatedY;

        // Pull down (MANUAL) is clamped to at most 0 and pull up (AUTO) to at least 0. Moving the
        // finger back past the start point stops at 0 instead of revealing the other end. Example:
        // initialTouchY 100 and lastMotionY 300 give min(-200, 0) / 2 = -100.
        switch (lastMode) {
            case MODE_AUTO_ONLY:
                updatedY = Math.round(Math.max(initialTouchY - lastMotionY, 0) / DRAG_FACTOR);
                break;
            case MODE_MANUAL_ONLY:
            default:
                updatedY = Math.round(Math.min(initialTouchY - lastMotionY, 0) / DRAG_FACTOR);
                break;
        }
        // Update the View
        setHeaderScroll(updatedY);

        if (updatedY != 0 || state == STATE_PULL) {
            // If the new scroll y is not 0, or a pull is armed, change state now if we haven't
            // already
            if (state == STATE_RESET && headerHeight < Math.abs(updatedY)) {
                state = STATE_PULL;
                switch (lastMode) {
                    case MODE_AUTO_ONLY:
                        footerLayout.releaseToRefresh();
                        break;
                    case MODE_MANUAL_ONLY:
                        headerLayout.releaseToRefresh();
                        break;
                }
                return handled;
            } else if (state == STATE_PULL && headerHeight >= Math.abs(updatedY)) {
                state = STATE_RESET;
                switch (lastMode) {
                    case MODE_AUTO_ONLY:
                        footerLayout.pullToRefresh();
                        break;
                    case MODE_MANUAL_ONLY:
                        headerLayout.pullToRefresh();
                        break;
                }
                return handled;
            }
        }
        // No state change: handled only if the scroll position moved
        handled = oldY != updatedY;

        return handled;
    }


    /**
     * Smooth Scroll to position using the default duration of
     * {@link SmoothScrollRunnable#ANIMATION_DURATION}
     *
     * @param y - Position to scroll to
     */
    protected final void smoothScrollTo(int y) {
        // Any running animation is cancelled first so two runnables never set the scroll together.
        // The cancel happens even when no new animation starts.
        if (null != smoothScrollRunnable) {
            smoothScrollRunnable.cancel();
        }

        if (this.getScrollY() != y) {
            smoothScrollRunnable = new SmoothScrollRunnable(handler, getScrollY(), y);
            handler.post(smoothScrollRunnable);
        }
    }

    /**
     * Builds release labels from the page number; with page 3 the bottom one is "当前第 3页,上拉翻到第4页".
     * On page 1 the resource text replaces the bottom label in MODE_AUTO_ONLY and the head label
     * in MODE_MANUAL_ONLY. Any other mode sets both labels to empty strings. The mode parameter is
     * separate from the field.
     */
    public void setReleaseLabels(int mode, int currentPage) {

        String bottomReleaseLabel = "";
        String headReleaseLabel = "";
        if (mode == MODE_AUTO_ONLY) {
            bottomReleaseLabel = "当前第 " + currentPage + "页,上拉翻到第" + (currentPage + 1) + "页";
            headReleaseLabel = "当前第 " + currentPage + "页,下拉翻到第" + (currentPage - 1) + "页";
            if (currentPage == 1) {
                bottomReleaseLabel = context.getString(R.string.ReleaseUpTurnPage);
            }
        } else if (mode == MODE_MANUAL_ONLY) {
            headReleaseLabel = "当前第 " + currentPage + "页,下拉翻到第" + (currentPage - 1) + "页";
            bottomReleaseLabel = "当前第 " + currentPage + "页,上拉翻到第" + (currentPage + 1) + "页";
            if (currentPage == 1) {
                headReleaseLabel = context.getString(R.string.ReleaseDownTurnPage);
            }
        }

        if (null != headerLayout) {
            headerLayout.setReleaseLabel(headReleaseLabel);
        }
        if (null != footerLayout) {
            footerLayout.setReleaseLabel(bottomReleaseLabel);
        }
    }

    public void reconfigure(Context context) {
        mode = MODE_ALL;
        String loadingText = context.getString(R.string.LoadingData);
        if (mode == MODE_MANUAL_ONLY || mode == MODE_ALL) {
            String loadingPullText = context.getString(R.string.PullDownTurnPage);
            String loadingReleaseText = context.getString(R.string.ReleaseDownTurnPage);
            // The old header and footer are removed first, so repeated calls replace them instead
            // of stacking them. The header goes back to index 0, above the refreshable view.
            if (null != headerLayout) {
                removeView(headerLayout);
            }
            headerLayout = new QwRefreshListHeadWidget(context, MODE_MANUAL_ONLY, loadingReleaseText, loadingPullText, loadingText);
            addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }

        if (mode == MODE_AUTO_ONLY || mode == MODE_ALL) {
            String loadingPullText = context.getString(R.string.PullUpTurnPage);
            String loadingReleaseText = context.getString(R.string.ReleaseUpTurnPage);
            if (null != footerLayout) {
                removeView(footerLayout);
            }
            footerLayout = new QwRefreshListHeadWidget(context, MODE_AUTO_ONLY, loadingReleaseText, loadingPullText, loadingText);
            addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(footerLayout);
            headerHeight = footerLayout.getMeasuredHeight();
        }
        switch (mode) {
            case MODE_AUTO_ONLY:
                setPadding(0, 0, 0, -headerHeight);
                break;
            case MODE_ALL:
                setPadding(0, -headerHeight, 0, -headerHeight);
                break;
            default:
                setPadding(0, -headerHeight, 0, 0);
                break;
        }
        if (mode != MODE_ALL)
            this.lastMode = mode;
    }

    protected void addAdapterView(Context context, T adapterView) {
        // Height 0 with weight 1 gives the refreshable view all the space left after the header
        // and footer.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1.0f;
        addView(adapterView, params);
    }

    protected abstract boolean isReadyForPullStart();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * The page rules match setReleaseLabels; with page 3 the bottom label is "当前第 3页,上拉翻页".
     */
    public void setPullLabels(int mode, int currentPage) {

        String bottomPullLabel = "";
        String headPullLabel = "";
        if (mode == MODE_AUTO_ONLY) {
            bottomPullLabel = "当前第 " + currentPage + "页,上拉翻页";
            headPullLabel = "当前第 " + currentPage + "页,下拉翻页";
            if (currentPage == 1) {
                bottomPullLabel = context.getString(R.string.PullUpTurnPage);
            }
        } else if (mode == MODE_MANUAL_ONLY) {
            bottomPullLabel = "当前第 " + currentPage + "页,上拉翻页";
            headPullLabel = "当前第 " + currentPage + "页,下拉翻页";
            if (currentPage == 1) {
                headPullLabel = context.getString(R.string.PullDownTurnPage);
            }
        }
        if (null != headerLayout) {
            headerLayout.setPullLabel(headPullLabel);
        }
        if (null != footerLayout) {
            footerLayout.setPullLabel(bottomPullLabel);
        }
    }


    protected abstract boolean isReadyForPullEnd();

    public final boolean isRefreshing() {
        // RELEASE (user let go past the threshold) and REFRESHING (started from code) count the
        // same.
        return state == STATE_REFRESHING || state == STATE_RELEASE;
    }


    public final boolean isPullToRefreshEnabled() {

        return pullToRefreshEnabled;

    }

    public final boolean isDisableScrollingWhileRefreshing() {
        return disableScrollingWhileRefreshing;
    }

    /**
     * Mark the current Refresh as complete. Will Reset the UI and hide the Refreshing
     * View
     */
    public final void onRefreshComplete() {
        // Does nothing when no pull or refresh is in progress.
        if (state != STATE_RESET) {
            resetHeader();
        }
    }

    protected void resetHeader() {
        state = STATE_RESET;
        isBeingDragged = false;

        if (null != headerLayout) {
            headerLayout.reset();
        }
        if (null != footerLayout) {
            footerLayout.reset();
        }

        // Scrolling back to 0 hides the header and footer behind the negative padding.
        smoothScrollTo(0);

    }

    public final T getAdapterView() {


        return adapterView;
    }

    /**
     * Get the direction of the current pull: {@link #MODE_MANUAL_ONLY} or {@link #MODE_AUTO_ONLY}
     * <p/>
     *
     * @return mode - Current Mode
     */
    public final int getCurrentMode() {
        return lastMode;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    protected final QwRefreshListHeadWidget getFooterLayout() {
        return footerLayout;
    }

    protected final int getHeaderHeight() {
        return headerHeight;
    }

    protected final QwRefreshListHeadWidget getHeaderLayout() {
        return headerLayout;
    }

    protected final int getMode() {
        return mode;
    }


    public final T getRefreshableView() {
        return adapterView;
    }

    public final void startRefreshing() {
        setRefreshing(true);
    }

    /**
     * Whether the current pull is not a pull up from the end.
     *
     * @return boolean - false if the current pull is from the end
     */
    public final boolean isNotPullingFromEnd() {
        return lastMode != MODE_AUTO_ONLY;
    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {


        if (!pullToRefreshEnabled) {
            return false;
        }

        // While refreshing, every touch is taken from the child, so the list cannot scroll until
        // onRefreshComplete.
        if (this.isRefreshing() && this.disableScrollingWhileRefreshing) {
            return true;
        }

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            this.isBeingDragged = false;
            return false;
        }

        // Once a drag has started, the rest of the gesture stays with this layout.
        if (action != MotionEvent.ACTION_DOWN && this.isBeingDragged) {
            return true;
        }

        switch (action) {


            case MotionEvent.ACTION_MOVE: {

                // Start dragging once the finger has moved vertically past the touch slop
                if (this.isReadyForPull()) {

                    final float y = event.getY(), x = event.getX();

                    // lastMotionY moves only when a drag starts, so dy is the total travel since
                    // ACTION_DOWN, not the step since the previous event.
                    final float dy = y - lastMotionY;
                    final float diff;
                    diff = dy;
                    final float absDy = Math.abs(dy), dx = x - initialTouchX, absDx = Math.abs(dx);

                    // A drag needs more vertical travel than touchSlop and more vertical than
                    // horizontal travel; otherwise the child keeps the gesture. Positive dy
                    // (finger moving down) starts a header pull and negative dy a footer pull,
                    // each only when the view is at that end.
                    if (absDy > touchSlop && absDy > absDx) {
                        if (((mode == MODE_MANUAL_ONLY || mode == MODE_ALL) && diff >= 0.0001f && isReadyForPullStart())) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            if (mode == MODE_ALL) {
                                lastMode = MODE_MANUAL_ONLY;
                            }
                        } else if (((mode == MODE_AUTO_ONLY || mode == MODE_ALL) && diff <= 0.0001f && isReadyForPullEnd())) {
                            lastMotionY = y;
                            isBeingDragged = true;

                            if (mode == MODE_ALL) {
                                lastMode = MODE_AUTO_ONLY;
                            }
                        }
                    }

                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                if (this.isReadyForPull()) {

                    initialTouchX = event.getX();
                    initialTouchY = lastMotionY = event.getY();
                    isBeingDragged = false;
                }
                break;
            }
        }

        return this.isBeingDragged;
    }

    /**
     * onTouchEvent
     *
     * @param event The motion event.
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            return false;
        }

        // If we're refreshing, and the flag is set. Eat the event.
        if (this.isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }

        // A down event that touches a screen edge is not taken.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (this.isReadyForPull()) {
                    // Returning true keeps the rest of the gesture coming to this view.
                    initialTouchY = lastMotionY = event.getY();
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isBeingDragged) {
                    isBeingDragged = false;

                    // Released beyond the header height: start refreshing
                    if (state == STATE_PULL && null != onRefreshListener) {
                        // A refresh starts only if the last move left the state at PULL and a
                        // listener is set. Without a listener, releasing just scrolls back.
                        setRefreshingInternal(true);
                        onRefreshListener.onRefresh();
                        return true;
                    }

                    // If we haven't returned by here, then we're not in a state
                    // to refresh, so just reset
                    smoothScrollTo(0);
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (isBeingDragged) {
                    lastMotionY = event.getY();

                    // Update the header height
                    updateHeaderScroll();

                    return true;
                }
                break;
            }

        }
        return false;

    }

    public void setBottomLabel(String label) {
        if (null != footerLayout) {
            // This also makes the footer visible if it had been hidden.
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.setPullLabel(label);
        }
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    protected final void setHeaderScroll(int y) {
        this.scrollTo(0, y);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        // The flag goes to the refreshable view only. This layout's own long-click flag is left
        // unchanged.
        getRefreshableView().setLongClickable(longClickable);
    }

    private OnRefreshListener onRefreshListener;

    public final void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;

    }

    public void setPullLabel(String label) {
        if (null != headerLayout) {
            headerLayout.setPullLabel(label);
        }
        if (null != footerLayout) {
            footerLayout.setPullLabel(label);
        }
    }

    public final void setPullToRefreshEnabled(boolean enable) {

        this.pullToRefreshEnabled = enable;

    }

    /**
     * Sets the Refreshing state for the listView.
     * <p/>
     * Does nothing if a Refresh is already running.
     *
     * @param doScroll - Whether the listView should scroll.
     */
    public final void setRefreshing(boolean doScroll) {

        if (!isRefreshing()) {
            setRefreshingInternal(doScroll);
            // This overrides the RELEASE state set by setRefreshingInternal and marks a refresh
            // started from code.
            state = STATE_REFRESHING;
        }
    }

    /**
     * A mechanism to set RefreshingInternal
     * <p/>
     * By default we will just make the header/footer views show the refreshing state, however
     * this gives you a hook to do setup extra views.
     *
     * @param doScroll - Whether the UI should scroll for this event.
     */
    protected void setRefreshingInternal(boolean doScroll) {
        state = STATE_RELEASE;

        if (null != headerLayout) {
            headerLayout.refreshing();
        }
        if (null != footerLayout) {
            footerLayout.refreshing();
        }
        if (doScroll) {
            // Negative scroll reveals the header and positive scroll the footer. In MODE_ALL
            // lastMode is 0 before any drag, so this scrolls toward the footer.
            smoothScrollTo(lastMode == MODE_MANUAL_ONLY ? -headerHeight : headerHeight);
        }
    }

    public void setRefreshingLabel(String refreshingLabel) {

        if (null != headerLayout) {
            headerLayout.setRefreshingLabel(refreshingLabel);
        }
        if (null != footerLayout) {
            footerLayout.setRefreshingLabel(refreshingLabel);
        }
    }

    public void setReleaseLabel(String label) {
        if (null != headerLayout) {
            headerLayout.setReleaseLabel(label);
        }
        if (null != footerLayout) {
            footerLayout.setReleaseLabel(label);
        }
    }

    /**
     * Animates the scroll from fromY to toY over ANIMATION_DURATION ms, posting itself again every
     * FRAME_DELAY ms on the handler.
     */
    final class SmoothScrollRunnable implements Runnable {
        static final int ANIMATION_DURATION = 190;
        static final int FRAME_DELAY = 16;
        private final Interpolator interpolator;

        private final Handler handler;
        private final int fromY, toY;

        private boolean continueRunning = true;
        private int currentY = -1;
        private long startTime = -1;

        public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
            this.handler = handler;

            this.fromY = fromY;
            this.toY = toY;

            this.interpolator = new AccelerateDecelerateInterpolator();

        }

        public void cancel() {
            this.continueRunning = false;
            this.handler.removeCallbacks(this);
        }

        @Override
        public void run() {

            /**
             * Only set startTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */

            if (startTime == -1) {
                // The first run only records the start time and moves nothing. currentY is still
                // -1 then, so it posts again.
                startTime = System.currentTimeMillis();

            } else {

            /*
			 * We do do all calculations in long to reduce software float
			 * calculations. We use 1000 as it gives us good accuracy and
			 * small rounding errors
			 */

                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION;
                // normalizedTime runs from 0 to 1000. Example: 95 ms into the 190 ms animation
                // gives 500, where the accelerate-decelerate curve is 0.5, so a scroll from -80 to
                // 0 is at -40.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((fromY - toY) *
                        interpolator.getInterpolation(normalizedTime / 1000f));

                this.currentY = fromY - deltaY;
                setHeaderScroll(currentY);
            }

            // If we're not at the target Y, keep going...
            if (continueRunning && toY != currentY) {
                // The loop stops when cancel() has run or toY is reached. Once the time is up the
                // interpolation is 1, so currentY equals toY.
                handler.postDelayed(this, FRAME_DELAY);
            }
        }

    }

    public static interface OnLoadingListener {
        public void onLoading();


    }

    public static interface OnRefreshListener {
        /**
         * Called when the user releases a pull beyond the header/footer height
         */
        public void onRefresh();
    }


}
