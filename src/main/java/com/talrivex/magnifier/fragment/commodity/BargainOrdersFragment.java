/*
 * Shows the completed (bargain) orders for one product as a paged list grouped under date headers,
 * inside CommodityOrdersActivity. onAttach builds the adapter, which the base class fetches
 * through createAdapter during onActivityCreated. This class then resets paging and sends the
 * first request. Each pull from the end of the list reaches loadData and asks for the next page. A
 * successful non-empty response advances pageNo, appends the page to the shared orders list and
 * regroups the whole list into header and order rows for the adapter.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.CommodityOrdersActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.BargainOrder;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class BargainOrdersFragment extends CommodityOrdersFragment {

    /**
     * Set only when the host is a CommodityOrdersActivity; it serves as the adapter's context.
     */
    private CommodityOrdersActivity activity; //activity

    /**
     * Must exist before the base onActivityCreated calls createAdapter, which is why it is built
     * in onAttach rather than later.
     */
    private BargainOrderAdapter adapter; //adapter

    /**
     * Holds every page received so far; the adapter is always rebuilt from this whole list, not
     * from the latest page alone.
     */
    private List<BargainOrder> orders;


    /**
     * 通过 产品信息  初始化
     */
    public static BargainOrdersFragment newInstance(Product product) {
        BargainOrdersFragment fragment = new BargainOrdersFragment();
        Bundle fragmentArgs = new Bundle();
        // The base onCreate reads this same "product_product" key back into the inherited product
        // field, which the request and the row binding both use.
        fragmentArgs.putSerializable("product_product", product);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }


    /**
     * 刷新数据
     */
    private void updateAdapter(List<BargainOrder> bargainOrders) {
    	//Group all items under same header name to a order group
    	List<HeaderItem> items = new ArrayList<HeaderItem>(bargainOrders.size());
    	// The copy into a List<HeaderItem> is needed because groupByHeader takes that type, and it
    	// compiles only because BargainOrder is a HeaderItem.
    	items.addAll(bargainOrders);
    	
    	// Only neighbouring orders with equal headers merge, so orders with the same header that
    	// arrive apart produce separate groups with repeated headers.
    	List<OrderGroup> groups = OrderGroup.groupByHeader(items);
    	
    	// setGroups swaps in the new groups and calls notifyDataSetChanged, so the list redraws
    	// from scratch each time.
    	adapter.setGroups(groups);
    }


    /**
     * 请求成交订单列表
     */
    private void requestBargainList() {

        //获取用户信息
        CommodityUser user = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());

        // The current pageNo is sent before it is incremented. A failed or empty response leaves
        // it unchanged, so the next pull asks for the same page again.
        new RequestBuilder<ListResponse<BargainOrder>>()
                .url(ApiConfig.buildUrl("/cots/cots/bargainList"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .type(new TypeToken<ListResponse<BargainOrder>>(){}.getType())
                .listener(new Response.Listener<ListResponse<BargainOrder>>() {
                    @Override
                    public void onResponse(ListResponse<BargainOrder> response) {

                        // Called before the success check, so the pull indicator resets whatever
                        // the response holds.
                        stopRefreshing();
                        if (response.isSuccess()) {
                            // An empty page changes neither pageNo nor the list, so the rows on
                            // screen stay as they were.
                            if (!response.hasData()) {  //没有数据
                                return;
                            }
                            pageNo++;

                            // Appending rather than replacing lets pages accumulate. For example,
                            // after pages 1 and 2 with 10 orders each, the list holds 20 orders
                            // and pageNo is 3.
                            orders.addAll(response.getData());

                            updateAdapter(orders);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);

                        // A network error also ends the refresh animation, and pageNo stays put
                        // for a retry.
                        stopRefreshing();
                    }
                })
                .build().send(getRequestTag());
    }


    @Override
    protected void loadData() {
        // Invoked by the base class's pull-from-end listener, so each pull loads the next page.
        requestBargainList();
    }

    @Override
    protected ListAdapter createAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set after super.onActivityCreated, which only installs the listener and adapter, so the
        // first request below starts at page 1 with 10 rows per page.
        pageNo = 1;

        pageSize = 10;

        orders = new ArrayList<BargainOrder>();

        requestBargainList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For any other host activity both activity and adapter stay null, and createAdapter then
        // hands null to the list.
        if (activity instanceof CommodityOrdersActivity) {
            this.activity = (CommodityOrdersActivity) activity;

            //新建 adapter
            adapter = new BargainOrderAdapter(this.activity);
        }
    }


    /**
     * Builds order rows for the flattened group list and reuses the base adapter's header and item
     * indexing.
     */
    private class BargainOrderAdapter extends OrderListAdapter {

        public BargainOrderAdapter(Context context) {
            super(context);
        }

        /**
         * 绑定数据
         */
        private void bindOrder(final BargainOrderViewHolder viewHolder, final BargainOrder order){

            // Keeps only the time of day, because the date already appears in the group header
            // above the row.
            viewHolder.timeView.setText(TextUtil.getFormattedString(getContext(), R.string.bargain_time, DateUtil.convertFormat(order.getBargainTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")));

            // Rows are recycled, so these views are hidden on every bind rather than only when the
            // row is first inflated.
            viewHolder.revokeButton.setVisibility(View.GONE);
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.triggerPriceView.setVisibility(View.GONE);

            viewHolder.titleLayout.setVisibility(View.VISIBLE);

            TextView tv_buy_type = (TextView)viewHolder.titleLayout.findViewById(R.id.tv_buy_type);

            TextView tv_order_title = (TextView)viewHolder.titleLayout.findViewById(R.id.tv_order_title);

            // Buy orders get the long label and pink background; all others get the short label
            // and lime background.
            if (order.isBuy()){

                tv_buy_type.setBackgroundColor(getResources().getColor(R.color.gold_long_pink));

                tv_buy_type.setText(R.string.long_type);

            }else{

                tv_buy_type.setBackgroundColor(getResources().getColor(R.color.gold_short_lime));

                tv_buy_type.setText(R.string.short_type);
            }

            tv_order_title.setText(product.getCommodityName());
            

            // Assumes firstLine and secondLine each hold at least two TextView children. Their
            // first two children take price and amount, then volume and charges.
            final TextView tv_1 = (TextView)viewHolder.firstLine.getChildAt(0);

            final TextView tv_2 = (TextView)viewHolder.firstLine.getChildAt(1);

            final TextView tv_3 = (TextView)viewHolder.secondLine.getChildAt(0);

            final TextView tv_4 = (TextView)viewHolder.secondLine.getChildAt(1);


            tv_1.setText(TextUtil.getFormattedString(getContext(), R.string.bargain_price, FinancialUtil.formatPrice(order.getConPrice(), product)));

            // The quantity is formatted with the same formatPrice call and product as the price
            // above it.
            tv_2.setText(TextUtil.getFormattedString(getContext(), R.string.bargain_amount, FinancialUtil.formatPrice(order.getContQty(), product)));

            tv_3.setText(TextUtil.getFormattedString(getContext(), R.string.bargain_volume, order.getContNum()));

            tv_4.setText(TextUtil.getFormattedString(getContext(), R.string.bargain_charges, FinancialUtil.formatPrice(order.getTmpMoney(), product)));

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Header rows and order rows use different layouts. Because getViewTypeCount returns
            // 2, Android only passes back a convertView inflated for the same type.
            if (getItemViewType(position) == OrderGroup.TYPE_HEADER) {
                //Header
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order_header, null);
                }

                OrderGroup group = (OrderGroup) getItem(position);

                TextView timeView = (TextView) convertView.findViewById(R.id.tv_time_header);
                // The group header is stored as "yyyyMMdd" and shown in a Chinese date form with
                // 年, 月 and 日.
                timeView.setText(DateUtil.convertFormat(group.getHeader(), "yyyyMMdd", "yyyy年MM月dd日"));

            } else {
                //Order row
                BargainOrderViewHolder viewHolder;
                // The holder pattern looks the child views up once per inflated row and keeps them
                // in the view's tag for later reuse.
                if (convertView == null) {
                    viewHolder = new BargainOrderViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order, null);

                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time_header);

                    viewHolder.revokeButton = (Button) convertView.findViewById(R.id.btn_revoke);

                    viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_order_status);

                    viewHolder.triggerPriceView = (TextView) convertView.findViewById(R.id.tv_trigger_price);

                    viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.buy_type_order_title);

                    viewHolder.firstLine = (LinearLayout) convertView.findViewById(R.id.first_line);

                    viewHolder.secondLine = (LinearLayout) convertView.findViewById(R.id.second_line);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (BargainOrderViewHolder) convertView.getTag();
                }

                // getItem at an item position returns the HeaderItem that groupByHeader copied
                // from the orders list, so this cast holds.
                bindOrder(viewHolder, (BargainOrder)getItem(position));
            }

            return convertView;

        }

        private class BargainOrderViewHolder {

            TextView timeView;

            Button revokeButton;

            TextView statusView;

            TextView triggerPriceView;

            LinearLayout titleLayout;

            LinearLayout firstLine;

            LinearLayout secondLine;
        }

    }


}
