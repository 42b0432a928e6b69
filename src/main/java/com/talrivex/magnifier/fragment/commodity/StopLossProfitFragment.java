/*
 * Shows the current product's stop-profit and stop-loss orders as a date-grouped list and lets the
 * user revoke pending ones. onAttach builds the adapter from the host activity, onActivityCreated
 * resets paging and fires the first request, and each successful page is appended to
 * entrustOrders, regrouped and handed to the adapter whole. OrderAdapter binds each row, and its
 * revoke action calls the revoke endpoint and, on success, updates the order in place and redraws
 * the list. The paging fields pageNo and pageSize and the product field are inherited from the
 * parent fragment.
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
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class StopLossProfitFragment extends CommodityOrdersFragment {
    /**
     * Created in onAttach only when the host is a CommodityOrdersActivity; otherwise it stays
     * null, and createAdapter returns that value.
     */
    private OrderAdapter adapter;
    /**
     * All orders loaded so far across pages; each page is appended, never replaced, and the full
     * list is regrouped after every page.
     */
    private List<EntrustOrder> entrustOrders;
    /**
     * Host activity, used as the context for the progress dialog shown during a revoke.
     */
    private CommodityOrdersActivity activity;

    /**
     * Only the product is passed as an argument; its instrument ID scopes both the list request
     * and the revoke request.
     */
    public static StopLossProfitFragment newInstance(Product product) {
        StopLossProfitFragment fragment = new StopLossProfitFragment();
        Bundle args = new Bundle();
        args.putSerializable("product_product", product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the orders into a HeaderItem list, which compiles because EntrustOrder is a
     * HeaderItem, then groups them by header and replaces the adapter's groups. It is called with
     * the whole accumulated list, so earlier pages are regrouped together with the new one.
     */
    private void setOrders(List<EntrustOrder> dataList) {
        List<HeaderItem> headerItemList = new ArrayList<>(dataList.size());
        headerItemList.addAll(dataList);
        List<OrderGroup> groupList = OrderGroup.groupByHeader(headerItemList);
        adapter.setGroups(groupList);
    }

    private void loadOrders() {
        // Credentials are looked up on every call from the logged-in user's secret, so a user must
        // be logged in before this runs.
        CommodityUser user = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());

        new RequestBuilder<ListResponse<EntrustOrder>>()
                .url(ApiConfig.buildUrl("/cots/cots/upDownList"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", super.product.getInstrumentID())
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .type(new TypeToken<ListResponse<EntrustOrder>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<EntrustOrder>>() {

                    @Override
                    public void onResponse(ListResponse<EntrustOrder> entrustResponse) {
                        // Refreshing stops on every response, including failed and empty ones.
                        stopRefreshing();
                        // pageNo advances only when a page with data arrives, so a failed or empty
                        // page is requested again on the next load: after page 1 succeeds pageNo
                        // becomes 2, and if page 2 comes back empty it stays 2.
                        if (entrustResponse.isSuccess() && entrustResponse.hasData()) {
                            ++pageNo;
                            entrustOrders.addAll(entrustResponse.getData());
                            setOrders(entrustOrders);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The base listener handles the error first; the refresh indicator is then
                        // stopped so it does not keep spinning after a failed request.
                        super.onErrorResponse(volleyError);
                        stopRefreshing();
                    }
                })
                .build().send(getRequestTag());
    }

    @Override
    protected void loadData() {
        // Each call fetches the page at the current pageNo and appends it; nothing here resets
        // pageNo or clears the accumulated list.
        loadOrders();
    }

    @Override
    protected ListAdapter createAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging is reset before the first request to page 1 with 10 orders per page, and the
        // accumulator is created here so the first response has a list to append to.
        pageNo = 1;
        pageSize = 10;
        entrustOrders = new ArrayList<>();
        loadOrders();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CommodityOrdersActivity) {
            this.activity = (CommodityOrdersActivity) activity;
            adapter = new OrderAdapter(this.activity);
        }
    }

    private class OrderAdapter extends OrderListAdapter {
        public OrderAdapter(Context context) {
            super(context);
        }

        /**
         * Rows are recycled, so every branch below sets each visibility, text and colour it
         * depends on; the time colour and the status visibility are restored first because the
         * state A case changes both.
         */
        private void bindView(ViewHolder viewHolder, final EntrustOrder order) {
            viewHolder.timeView.setTextColor(getResources().getColor(R.color.guide_point_normal));

            viewHolder.timeView.setText(
                    TextUtil.getFormattedString(getContext(), R.string.entrust_time,
                            DateUtil.convertFormat(order.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")
                    ));

            if (viewHolder.statusView.getVisibility() == View.GONE) {
                viewHolder.statusView.setVisibility(View.VISIBLE);
            }

            // Three outcomes: a filled order shows its fill price as the trigger price, an
            // accepted order is labelled by its state letter, and an order that was not accepted
            // is shown as revoked. Only filled orders show a real trigger price.
            if (order.isBargainSuccess()) {
                viewHolder.revokeButton.setVisibility(View.GONE);
                viewHolder.statusView.setText(R.string.bargained);
                viewHolder.triggerPriceView.setText(TextUtil.getFormattedString(getContext(),
                        R.string.trigger_price,
                        FinancialUtil.formatPrice(order.getConPrice(), product)
                ));
            } else {
                if (order.isEntrustSuccess()) {
                    // State A is the only case with a revoke button; it hides the status label and
                    // highlights the time in gold instead.
                    if (order.getState().equalsIgnoreCase("A")) {
                        viewHolder.revokeButton.setVisibility(View.VISIBLE);
                        viewHolder.statusView.setVisibility(View.GONE);
                        viewHolder.timeView.setTextColor(getResources().getColor(R.color.color_gold));
                        viewHolder.revokeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                revokeOrder(order);
                            }
                        });
                    } else if (order.getState().equalsIgnoreCase("B")) {
                        viewHolder.statusView.setText(R.string.expired);
                        viewHolder.revokeButton.setVisibility(View.GONE);
                    } else if (order.getState().equalsIgnoreCase("C")) {
                        viewHolder.statusView.setText(R.string.triggered);
                        viewHolder.revokeButton.setVisibility(View.GONE);
                    } else {
                        // Any state other than A, B or C falls back to the revoked label.
                        viewHolder.statusView.setText(R.string.revoked);
                        viewHolder.revokeButton.setVisibility(View.GONE);
                    }

                    viewHolder.triggerPriceView.setText(TextUtil.getFormattedString(getContext(),
                            R.string.trigger_price,
                            getString(R.string.not_trigger)
                    ));
                } else {
                    viewHolder.revokeButton.setVisibility(View.GONE);
                    viewHolder.statusView.setText(R.string.revoked);

                    viewHolder.triggerPriceView.setText(TextUtil.getFormattedString(getContext(),
                            R.string.trigger_price,
                            getString(R.string.not_trigger)
                    ));
                }
            }

            viewHolder.triggerPriceView.setVisibility(View.VISIBLE);
            viewHolder.buyTypeTitleLayout.setVisibility(View.GONE);

            // Both line layouts must hold two TextViews, in this order, for these child lookups
            // and casts to succeed.
            TextView tvFirstLine = (TextView) viewHolder.firstLineLayout.getChildAt(0);
            TextView tvBearish = (TextView) viewHolder.firstLineLayout.getChildAt(1);
            TextView tvSecondLine = (TextView) viewHolder.secondLineLayout.getChildAt(0);
            TextView tvBullish = (TextView) viewHolder.secondLineLayout.getChildAt(1);

            tvFirstLine.setText(TextUtil.getFormattedString(getContext(),
                    R.string.entrust_volume,
                    order.getNum()
            ));

            // tvBearish carries the up price as the stop-profit value, and tvBullish below carries
            // the down price as the stop-loss value.
            tvBearish.setText(TextUtil.getFormattedString(getContext(),
                    R.string.stop_profit_price,
                    FinancialUtil.formatPrice(order.getUpPrice(), product)
            ));

            tvSecondLine.setText(TextUtil.getFormattedString(getContext(),
                    R.string.bargain_volume,
                    order.getContNum()
            ));

            tvBullish.setText(TextUtil.getFormattedString(getContext(),
                    R.string.stop_loss_price,
                    FinancialUtil.formatPrice(order.getDownPrice(), product)
            ));
        }

        /**
         * Shows a blocking progress dialog, posts the revoke with this order's bill number and ID,
         * and dismisses the dialog on both success and failure.
         */
        private void revokeOrder(final EntrustOrder order) {
            CommodityUser user = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());
            ProgressDialog.showProgress(activity);

            new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>()
                    .url(ApiConfig.buildUrl("/cots/cots/bullishBearishRevoke"))
                    .addParam("token", user.getToken())
                    .addParam("traderId", user.getTraderId())
                    .addParam("serialNo", order.getBillNo())
                    .addParam("wareId", product.getInstrumentID())
                    .addParam("orderId", order.getId())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> entrustResponse) {
                            ProgressDialog.dismissProgress();
                            // On success the order is changed locally to status "-2" and the list
                            // is redrawn rather than reloaded, so the row's new look depends on
                            // how EntrustOrder reads that status. A refused revoke leaves the
                            // order unchanged and shows the server's message.
                            if (entrustResponse.isSuccess()) {
                                order.setOrderStatus("-2");
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.show(entrustResponse.getMsg());
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            ProgressDialog.dismissProgress();
                        }
                    })
                    .build().send(getRequestTag());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View type 0 is a date header group; every other type is an order row.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order_header, null);
                }

                OrderGroup orderGroup = (OrderGroup) getItem(position);
                TextView tvHeader = (TextView) convertView.findViewById(R.id.tv_time_header);
                // Group headers hold compact year-month-day keys and are shown in the longer
                // pattern with unit characters.
                tvHeader.setText(DateUtil.convertFormat(orderGroup.getHeader(), "yyyyMMdd", "yyyy年MM月dd日"));
            } else {
                ViewHolder viewHolder;
                // The seven child views are looked up once per inflated row and cached in its tag,
                // so recycled rows skip findViewById.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order, null);
                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time_header);
                    viewHolder.revokeButton = (Button) convertView.findViewById(R.id.btn_revoke);
                    viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_order_status);
                    viewHolder.triggerPriceView = (TextView) convertView.findViewById(R.id.tv_trigger_price);
                    viewHolder.buyTypeTitleLayout = (LinearLayout) convertView.findViewById(R.id.buy_type_order_title);
                    viewHolder.firstLineLayout = (LinearLayout) convertView.findViewById(R.id.first_line);
                    viewHolder.secondLineLayout = (LinearLayout) convertView.findViewById(R.id.second_line);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                EntrustOrder order = (EntrustOrder) getItem(position);
                bindView(viewHolder, order);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView timeView;
            Button revokeButton;
            TextView statusView;
            TextView triggerPriceView;
            LinearLayout buyTypeTitleLayout;
            LinearLayout firstLineLayout;
            LinearLayout secondLineLayout;
        }
    }
}
