/*
 * Base fragment for paged order lists. onCreate reads the product from the arguments, and
 * onActivityCreated wires the pull-to-refresh list, its empty view and the adapter from
 * createAdapter. Subclasses override loadData and createAdapter, keep pageNo and pageSize, and
 * call stopRefreshing when a load ends. OrderGroup and OrderListAdapter flatten grouped items into
 * rows, with one header row per group followed by its items.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.Product;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.ResponseHandler;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class CommodityOrdersFragment extends BaseFragment implements ResponseHandler {

    /**
     * Paging state left for subclasses to set and advance; this class never reads it.
     */
    protected int pageNo;

    protected int pageSize;

    protected Product product;

    /**
     * Null until onActivityCreated, hence the null check in stopRefreshing.
     */
    private PullToRefreshListView listView;


    /**
     * 加载数据
     */
    protected void loadData() {

    }


    /**
     * 设置listView
     */
    protected void setupList(PullToRefreshListView list) {
    	
    	// Refresh is allowed only by pulling from the end, so every refresh means loading more.
    	list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadData();
            }
        });
        // createAdapter is called here during onActivityCreated, so a subclass's adapter must
        // already exist by then.
        list.setAdapter(createAdapter());
    }


    /**
     * 创建 adapter
     */
    protected ListAdapter createAdapter() {
        return null;
    }


    /**
     * 停止刷新
     */
    protected void stopRefreshing() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment_commodity_orders layout must contain both order_list and empty.
        listView = (PullToRefreshListView) getView().findViewById(R.id.order_list);
        TextView emptyView = (TextView) getView().findViewById(R.id.empty);

        listView.setEmptyView(emptyView);
        setupList(listView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves product null when no arguments were set.
        if (getArguments() != null) {
            product = (Product) getArguments().getSerializable("product_product");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commodity_orders, container, false);
    }


    @Override
    public <SV extends XDTO> SV onResponse(SV sv) {
        // Always returns null.
        return null;
    }

    /**
     * 带分组标题的条目
     */
    public interface HeaderItem {

        /**
         * Items that share the same header string are shown under one header row.
         */
        String getHeader();
    }


    /**
     * 同一标题下的订单组
     */
    protected static class OrderGroup implements HeaderItem {

        /**
         * These values also serve as adapter view types and must lie in the range 0 to
         * getViewTypeCount() - 1, which is 0 to 1.
         */
        public static final int TYPE_HEADER = 0;

        public static final int TYPE_ITEM = 1;

        /**
         * Created empty in the constructor and filled through addItem.
         */
        private List<HeaderItem> items;

        private String header;

        public OrderGroup(String header) {
            super();
            this.header = header;
            items = new ArrayList<HeaderItem>();
        }

        /**
         * 将相邻且标题相同的条目归为一组
         */
        public static List<OrderGroup> groupByHeader(List<HeaderItem> list) {

            // If ListUtil reports the list as empty, an empty group list is returned.
            List<OrderGroup> groups = new ArrayList<OrderGroup>();
            if (!ListUtil.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {

                    HeaderItem item = list.get(i);

                    OrderGroup group = new OrderGroup(item.getHeader());
                    group.addItem(item);

                    // Absorbs the following items while their header matches and advances i, so
                    // the outer loop skips them. For example, headers A, A, B, A give three groups
                    // of sizes 2, 1 and 1.
                    for (int j = i + 1; j < list.size(); j++) {
                        HeaderItem nextItem = list.get(j);
                        if (nextItem.getHeader().equals(group.getHeader())) {
                            group.addItem(nextItem);
                            i++;
                        } else {
                            break;
                        }
                    }
                    groups.add(group);
                }
            }
            return groups;
        }


        /**
         * 获取 item, 位置 0 为组标题本身
         */
        public HeaderItem getItemAt(int position) {

            // Position 0 is the group itself, acting as the header row, so item k sits at position
            // k + 1.
            if (position == 0) {

                return this;

            } else {

                return items.get(position - 1);
            }
        }

        public List<HeaderItem> getItems() {
            return items;
        }

        public void addItem(HeaderItem item) {
            items.add(item);
        }

        public int getRowCount() {
            // Adds one row for the header. For example, 3 items take 4 rows.
            return items != null ? items.size() + 1 : 0;
        }

        @Override
        public String getHeader() {
            return header;
        }
    }


    /**
     * ListAdapter
     */
    protected static class OrderListAdapter extends BaseAdapter {
        private Context context;

        private List<OrderGroup> groups;

        public OrderListAdapter(Context context) {
            this.context = context;

            groups = new ArrayList<OrderGroup>();
        }

        public Context getContext() {
            return context;
        }

        public void setGroups(List<OrderGroup> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header rows are disabled, so only order rows react to clicks.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return (getItemViewType(position) == OrderGroup.TYPE_ITEM);
        }

        @Override
        public int getCount() {
            // The total is every group's items plus one header row for each group.
            int offset = 0;
            for (OrderGroup group : groups) {
                int rowCount = group.getRowCount();
                offset += rowCount;
            }
            return offset;
        }

        @Override
        public Object getItem(int position) {
            // Walks the groups and subtracts the rows already passed. With groups of 2 and 1 items
            // (3 and 2 rows), position 4 misses the first group (4 < 3 fails, offset becomes 3),
            // then gives 4 - 3 = 1, the second group's first item. Positions past the end return
            // null.
            int offset = 0;
            for (OrderGroup group : groups) {
                int rowCount = group.getRowCount();
                if (position - offset < rowCount) {
                    return group.getItemAt(position - offset);
                }
                offset += rowCount;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same walk as getItem. A position equal to a group's starting offset is its
            // header, and positions past the end fall through to TYPE_ITEM.
            int offset = 0;
            for (OrderGroup group : groups) {
                int rowCount = group.getRowCount();
                if (position - offset == 0) {
                    return OrderGroup.TYPE_HEADER;
                } else if (position - offset < rowCount) {
                    return OrderGroup.TYPE_ITEM;
                }
                offset += rowCount;
            }
            return OrderGroup.TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null; subclasses are expected to supply the rows by overriding this.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, headers and order rows, which allows recycling by type.
            return 2;
        }
    }
}
