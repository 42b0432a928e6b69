/*
 * Displays adapter items left to right and creates views only for the items that intersect the
 * visible width. A horizontal scroll offset drives everything: drags, flings and the animation
 * loop change it and request a layout. Layout then drops children that have left the view, fills
 * new ones at either end, and places them relative to that offset. Views that are dropped go to a
 * recycle pool that is passed back to the adapter. The right scroll limit is unknown until layout
 * reaches the last item.
 */
package com.miberio.magnifier.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * A list laid out from left to right: only the items in view are children (child 0 is the first
 * visible position), the list scrolls and flings sideways, and a tap on an item is reported to the
 * item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Adapter position of child 0; child i always shows position firstPosition + i.
     */
    private int firstPosition;
    /** Scroll position of the list's left edge, in pixels from the first item's left. */
    private int scrollX;
    /** Left of the first child, in list coordinates. */
    private int firstLeft;
    /**
     * Stays at Integer.MAX_VALUE until a layout reaches the adapter's last item, and is reset to
     * it whenever the items are reset. Until then scrolls and flings are bounded only on the left.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    /**
     * Views removed from layout wait here; each new child takes one (or null when the pool is
     * empty) as the adapter's convertView.
     */
    private final ArrayDeque<View> recycled = new ArrayDeque<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A content change keeps the scroll position and rebuilds the children around it. An
            // invalidation starts over from the first item.
            resetItems(false);
        }

        @Override
        public void onInvalidated() {
            resetItems(true);
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops any running fling. Returning true makes the detector go on
                // reporting the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the items left.
                scrollTo(scrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated so that a leftward swipe (negative velocity) moves the
                // offset right. The bounds are 0 to the current maxScrollX, which may still be
                // Integer.MAX_VALUE.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Hit-tests on x only: the first child whose horizontal span contains the tap gets
                // the click. Its position is firstPosition plus the child index.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts from the first item with an empty pool.
        resetItems(true);
    }

    /**
     * Removes every child and empties the pool, so the next layout asks the adapter for all views
     * afresh.
     */
    private void resetItems(boolean toStart) {
        removeAllViewsInLayout();
        recycled.clear();
        if (toStart) {
            scrollX = 0;
            firstPosition = 0;
            firstLeft = 0;
            maxScrollX = Integer.MAX_VALUE;
        } else {
            maxScrollX = Integer.MAX_VALUE;
            int count = adapter == null ? 0 : adapter.getCount();
            if (firstPosition >= count) {
                firstPosition = 0;
                firstLeft = 0;
                scrollX = 0;
            }
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this returns firstPosition - 1.
        return firstPosition + getChildCount() - 1;
    }

    private void scrollTo(int x) {
        // Clamps to [0, maxScrollX]; for example, with a limit of 250, a request for 300 gives 250
        // and a request for -40 gives 0.
        scrollX = Math.max(0, Math.min(x, maxScrollX));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame copies the scroller's x into the offset, relays out, and
        // asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first. The gesture detector still sees every event, including
        // ones a child consumed, so drags that start on an item still scroll.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    /** Without an exact height the list is as high as its first item. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height is left as measured. Otherwise item 0 is measured unconstrained and its
        // height plus vertical padding is used, capped by an AT_MOST size. For example, a 60 px
        // item with padding 8 and 8 gives 76, and an AT_MOST of 70 caps it to 70.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = adapter.getView(0, recycled.poll(), this);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The measured view goes into the pool, so the first child built later can reuse it.
            recycled.add(first);
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int width = right - left;
        int height = bottom - top;
        // Drop the children scrolled out on the left and the right.
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= scrollX) {
            // A child is dropped when its right edge is at or left of the offset. firstLeft then
            // moves past it and the next position becomes child 0.
            firstLeft += getChildAt(0).getMeasuredWidth();
            recycled.add(getChildAt(0));
            removeViewInLayout(getChildAt(0));
            firstPosition++;
        }
        // Right edge of the last child in list coordinates, rebuilt from firstLeft and the
        // measured widths.
        int lastRight = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            lastRight += getChildAt(i).getMeasuredWidth();
        }
        // Drops trailing children whose left edge is at or beyond the visible right edge (offset +
        // width).
        while (getChildCount() > 0 && lastRight - getChildAt(getChildCount() - 1).getMeasuredWidth() >= scrollX + width) {
            View last = getChildAt(getChildCount() - 1);
            lastRight -= last.getMeasuredWidth();
            recycled.add(last);
            removeViewInLayout(last);
        }
        if (getChildCount() == 0) {
            lastRight = firstLeft;
        }
        // Fill on the left, then on the right.
        while (firstLeft > scrollX && firstPosition > 0) {
            // Items are added before child 0 while a gap remains on the left. Each one moves
            // firstLeft left by its measured width.
            firstPosition--;
            View child = obtainChild(firstPosition, 0, height);
            firstLeft -= child.getMeasuredWidth();
        }
        // The first position not yet shown; appending continues from there until the right edge is
        // covered or the adapter runs out.
        int position = firstPosition + getChildCount();
        while (lastRight < scrollX + width && position < count) {
            View child = obtainChild(position, -1, height);
            lastRight += child.getMeasuredWidth();
            position++;
        }
        // Once the last item is placed, the right limit becomes known. For example, 5 items of 100
        // px in a 250 px view give lastRight 500 and a limit of 250. An offset past the limit is
        // pulled back in the same pass.
        if (position >= count) {
            maxScrollX = Math.max(0, lastRight - width);
            if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
        }
        // Children are placed one after another from firstLeft shifted by the offset. For example,
        // with firstLeft 100 and scrollX 120, the children's lefts are -20, 80, 180 for 100 px
        // items.
        int x = firstLeft - scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * An index of 0 puts the child first and -1 appends it. The child is measured before
     * returning, so callers can read its measured width at once.
     */
    private View obtainChild(int position, int index, int height) {
        View child = adapter.getView(position, recycled.poll(), this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Items without layout params default to their natural width and the list's full
            // height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Adding without a layout request matters because this runs inside onLayout.
        addViewInLayout(child, index, params, true);
        // A fixed pixel height is exact, MATCH_PARENT is exactly the list height, and WRAP_CONTENT
        // is at most the list height.
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        // A width given in pixels is exact; anything else is unspecified, so each item takes its
        // natural width.
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
        return child;
    }
}
