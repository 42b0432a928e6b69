/*
 * A vertical LinearLayout that shows a ListAdapter's items as child views and does no scrolling of
 * its own. setAdapter moves the DataSetObserver from the old adapter to the new one and rebuilds.
 * Every data change or invalidation rebuilds again through bindViews. bindViews offers existing
 * children back to the adapter for reuse, swaps in any view the adapter replaces and removes
 * children left over.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that does not scroll by itself (it sits inside a scroll view): every item of the adapter
 * is a child, laid out top to bottom, remade when the adapter's data change.
 */
public class ListViewLinearLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object item);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Both callbacks rebuild every child; nothing compares items one by one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }

        @Override
        public void onInvalidated() {
            bindViews();
        }
    };

    public ListViewLinearLayout(Context context) {
        this(context, null);
    }

    public ListViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter first keeps its later data changes from rebuilding this
        // layout after a swap.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void bindViews() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child at the same index is offered as convertView, so an adapter that reuses it
            // returns it and that child stays in place.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    // A new view takes the old one's index, so the children after it keep their
                    // order.
                    removeViewAt(i);
                }
                addView(view, i);
            }
            final int position = i;
            // The listener is set again on every rebuild, so the captured position matches the
            // current index; the item itself is read from the adapter at click time.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position, adapter.getItem(position));
                    }
                }
            });
        }
        // Children past the new count are removed; a null adapter gives a count of 0, which
        // removes them all.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
    }
}
