/*
 * Base class for list adapters that keep a context and a caller-owned list, answering count, item
 * and id requests from that list. A null list gives zero rows.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有上下文与数据列表（列表由调用方持有并修改，改后 notifyDataSetChanged），
 * 子类只需实现 getView。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which lets subclasses start with null and receive their
        // data later.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View inflateView(int layoutId) {
        // Passing a null parent means the layout's root layout parameters are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
