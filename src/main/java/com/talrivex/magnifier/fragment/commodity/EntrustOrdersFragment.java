/*
 * Lists the user's entrust orders for one product, grouped by date, and lets the user revoke
 * orders that are still pending. requestEntrusts fetches one page with the commodity user's token
 * and trader id, appends it to the accumulated list and regroups the whole list into the adapter.
 * onActivityCreated resets paging and loads the first page, and loadData fetches again whenever
 * the base class calls it. EntrustAdapter draws date header rows and order rows through a view
 * holder, and each revoke button posts a revoke request and marks the order locally on success.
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
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.EntrustOrder;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托单列表页面
 */
public class EntrustOrdersFragment extends CommodityOrdersFragment {
    /**
     * Set only when the host is a CommodityOrdersActivity; it also hosts the progress dialog
     * during revokes.
     */
    private CommodityOrdersActivity activity;
    private EntrustAdapter adapter;
    /**
     * Holds every page received since the last onActivityCreated; each new page is appended, never
     * replaced.
     */
    private List<EntrustOrder> entrusts;

    public static EntrustOrdersFragment newInstance(Product product) {
        EntrustOrdersFragment fragment = new EntrustOrdersFragment();
        Bundle args = new Bundle();
        args.putSerializable("product_product", product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示委托单列表
     *
     * @param entrusts 委托单列表
     */
    private void showEntrusts(List<EntrustOrder> entrusts) {
        // EntrustOrder items are copied into a HeaderItem list so OrderGroup.groupByHeader can
        // build the date groups; the full list is regrouped on every call, not just the new page.
        List<HeaderItem> items = new ArrayList<>(entrusts.size());
        items.addAll(entrusts);
        List<OrderGroup> groups = OrderGroup.groupByHeader(items);
        adapter.setGroups(groups);
    }

    /**
     * 请求委托单列表
     */
    private void requestEntrusts() {
        // The credentials come from the logged-in user's secret, wareId limits the list to this
        // fragment's product, and getRequestTag tags the request.
        CommodityUser user = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());
        new RequestBuilder<ListResponse<EntrustOrder>>()
                .url(ApiConfig.buildUrl("/cots/cots/entrustList"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .type(new TypeToken<ListResponse<EntrustOrder>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<EntrustOrder>>() {
                    @Override
                    public void onResponse(ListResponse<EntrustOrder> response) {
                        // Refreshing stops on every response, and only a successful response with
                        // data advances pageNo, so after an empty or failed page the same page
                        // number is requested again.
                        stopRefreshing();
                        if (response.isSuccess() && response.hasData()) {
                            pageNo++;
                            entrusts.addAll(response.getData());
                            showEntrusts(entrusts);
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Stops the refresh indicator after the shared error handling; the page counter
                // stays unchanged.
                stopRefreshing();
            }
        }).build().send(getRequestTag());
    }

    @Override
    protected void loadData() {
        // Each call requests pageNo, which the last successful response has already advanced to
        // the next page.
        requestEntrusts();
    }

    @Override
    protected ListAdapter createAdapter() {
        // Returns the adapter built in onAttach, which is null if the host is not a
        // CommodityOrdersActivity.
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets paging and the list before the first request, so a recreated activity starts
        // again from page 1 with an empty list.
        pageNo = 1;
        pageSize = 10;
        entrusts = new ArrayList<>();
        requestEntrusts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onActivityCreated, so the adapter exists before the first response
        // reaches showEntrusts.
        if (activity instanceof CommodityOrdersActivity) {
            this.activity = (CommodityOrdersActivity) activity;
            adapter = new EntrustAdapter(this.activity);
        }
    }

    private class EntrustAdapter extends OrderListAdapter {
        public EntrustAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View type 0 is a date header holding an OrderGroup; every other row holds an
            // EntrustOrder.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order_header, null);
                }
                final OrderGroup group = (OrderGroup) getItem(position);
                final TextView timeText = (TextView) convertView.findViewById(R.id.tv_time_header);
                // The header key is a yyyyMMdd string, shown as a year-month-day label.
                timeText.setText(DateUtil.convertFormat(group.getHeader(), "yyyyMMdd", "yyyy年MM月dd日"));
            } else {
                final RowViews views;
                // A new row is inflated once and its children are cached in a RowViews tag;
                // recycled rows reuse that tag.
                if (convertView == null) {
                    views = new RowViews();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order, null);
                    views.timeText = (TextView) convertView.findViewById(R.id.tv_time_header);
                    views.revokeButton = (Button) convertView.findViewById(R.id.btn_revoke);
                    views.statusText = (TextView) convertView.findViewById(R.id.tv_order_status);
                    views.triggerPriceText = (TextView) convertView.findViewById(R.id.tv_trigger_price);
                    views.buyTypeLayout = (LinearLayout) convertView.findViewById(R.id.buy_type_order_title);
                    views.firstLine = (LinearLayout) convertView.findViewById(R.id.first_line);
                    views.secondLine = (LinearLayout) convertView.findViewById(R.id.second_line);
                    convertView.setTag(views);
                } else {
                    views = (RowViews) convertView.getTag();
                }
                bindEntrustRow(views, (EntrustOrder) getItem(position));
            }
            return convertView;
        }

        /**
         * 绑定每一笔委托单信息
         *
         * @param views 行视图
         * @param order 委托单
         */
        private void bindEntrustRow(RowViews views, final EntrustOrder order) {
            //设置委托时间
            views.timeText.setTextColor(getResources().getColor(R.color.guide_point_normal));
            // The time colour is reset just above because a recycled row may still carry the gold
            // set for pending orders; only the HH:mm:ss part of the create time is shown.
            views.timeText.setText(TextUtil.getFormattedString(getContext(), R.string.entrust_time,
                    DateUtil.convertFormat(order.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")));
            //设置委托价格
            final TextView priceText = (TextView) views.firstLine.getChildAt(1);
            priceText.setText(TextUtil.getFormattedString(getContext(), R.string.entrust_price,
                    FinancialUtil.formatPrice(order.getPrice(), product)));
            // A row takes one of three states. A bargained order hides revoke and shows the
            // bargained status, with the price replaced by the market-price text when orderType is
            // "0". A pending entrust shows only the revoke button, and anything else shows the
            // revoked status.
            if (order.isBargainSuccess()) {
                //撤单按钮不显示
                views.revokeButton.setVisibility(View.GONE);

                //显示交易状态
                if (views.statusText.getVisibility() == View.GONE) {
                    views.statusText.setVisibility(View.VISIBLE);
                }
                views.statusText.setText(R.string.bargained);
                //如果是市价需要设置文字
                if ("0".equals(order.getOrderType())) {
                    priceText.setText(getString(R.string.entrust_price, getString(R.string.market_price)));
                }
            } else if (order.isEntrustSuccess()) {
                //显示撤单按钮
                views.revokeButton.setVisibility(View.VISIBLE);
                views.revokeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures the order object, so the revoke callback updates this exact
                        // list item.
                        revokeEntrust(order);
                    }
                });
                //没有交易状态文字
                views.statusText.setVisibility(View.GONE);
                // 委托状态的时候设置为金色
                views.timeText.setTextColor(getResources().getColor(R.color.color_gold));
            } else {
                //撤单按钮不显示
                views.revokeButton.setVisibility(View.GONE);

                //显示交易状态
                if (views.statusText.getVisibility() == View.GONE) {
                    views.statusText.setVisibility(View.VISIBLE);
                }
                views.statusText.setText(R.string.revoked);
            }
            //隐藏触发价格,显示买入类型
            views.triggerPriceText.setVisibility(View.GONE);
            views.buyTypeLayout.setVisibility(View.VISIBLE);
            TextView buyText = (TextView) views.buyTypeLayout.findViewById(R.id.tv_buy_type);
            TextView titleText = (TextView) views.buyTypeLayout.findViewById(R.id.tv_order_title);

            // Buy orders get the long label on pink; all others get the short label on lime.
            if (order.isBuy()) {
                buyText.setBackgroundColor(getResources().getColor(R.color.gold_long_pink));
                buyText.setText(R.string.long_type);
            } else {
                buyText.setBackgroundColor(getResources().getColor(R.color.gold_short_lime));
                buyText.setText(R.string.short_type);
            }
            titleText.setText(product.getCommodityName());

            //设置委托量、成交量, 委托中时展示预充保证金
            TextView buyVolumeText = (TextView) views.firstLine.getChildAt(0);
            // In firstLine, child 0 holds the entrust volume and child 1 the price; in secondLine,
            // child 0 holds the bargain volume and child 1 the pre-charge, so the row layout must
            // keep this child order.
            TextView bullVolumeText = (TextView) views.secondLine.getChildAt(0);
            TextView thirdText = (TextView) views.secondLine.getChildAt(1);
            buyVolumeText.setText(TextUtil.getFormattedString(getContext(), R.string.entrust_volume, order.getNum()));
            bullVolumeText.setText(TextUtil.getFormattedString(getContext(), R.string.bargain_volume, order.getContNum()));

            // A pending order shows a pre-charge of price × quantity × 0.1, e.g. 3500 × 2 × 0.1 =
            // 700; other states clear the text so a recycled row shows nothing there.
            if (order.isEntrustSuccess()) {
                //委托中需要展示预充保证金
                double cash = BigDecimalUtil.multiply(BigDecimalUtil.multiply(order.getPrice(), (double) order.getNum()).doubleValue(), 0.1).doubleValue();
                thirdText.setText(TextUtil.getFormattedString(getContext(), R.string.pre_charge,
                        FinancialUtil.formatPrice(cash, product)));
            } else {
                thirdText.setText(null);
            }
        }

        /**
         * 撤单
         *
         * @param entrust 委托单
         */
        private void revokeEntrust(final EntrustOrder entrust) {
            CommodityUser user = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());
            // The progress dialog is shown before sending and dismissed in both the response and
            // the error callback.
            ProgressDialog.showProgress(activity);
            new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>()
                    .url(ApiConfig.buildUrl("/cots/cots/entrustRevoke"))
                    .addParam("token", user.getToken())
                    .addParam("traderId", user.getTraderId())
                    .addParam("serialNo", entrust.getSerialNo())
                    .addParam("wareId", product.getInstrumentID())
                    .addParam("orderId", entrust.getId())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response) {
                            ProgressDialog.dismissProgress();
                            if (response.isSuccess()) {
                                // On success the order status is set locally to "-2" and the list
                                // is redrawn without refetching; a failed response shows the
                                // server message in a toast.
                                entrust.setOrderStatus("-2");
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.show(response.getMsg());
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            ProgressDialog.dismissProgress();
                        }
                    }).build().send(getRequestTag());
        }

        /**
         * A view holder for the row children that getView looks up once per inflated row.
         */
        private class RowViews {
            /**
             * 时间
             */
            TextView timeText;

            /**
             * 撤单按钮
             */
            Button revokeButton;

            /**
             * 订单状态
             */
            TextView statusText;

            /**
             * 触发价格
             */
            TextView triggerPriceText;

            /**
             * 买入类型布局
             */
            LinearLayout buyTypeLayout;

            /**
             * 第一行文字
             */
            LinearLayout firstLine;

            /**
             * 第二行文字
             */
            LinearLayout secondLine;
        }
    }
}
