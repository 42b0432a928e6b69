/*
 * Shows the signed-in user's favourite stocks with live prices. onResume calls refresh, which
 * loads the list through FavStockController with the session token. On success the list is
 * replaced and shown, and requestQuotes asks H5DataCenter for quotes of every stock, delivered to
 * quoteHandler. The handler stores each StockRealtime in quotes by code and redraws, and
 * FavAdapter reads favStocks and quotes to fill each row. Tapping a row starts the stock activity
 * by class name with the stock's name, code, code type and market type.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.FavStockController;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bvin.lib.module.net.volley.VolleyRequest;

/**
 * 自选股页：登录用户的自选股，带最新价和涨跌幅；点一行打开该股行情。每次显示和 refresh() 时重新取。
 */
public class FavStockFragment extends Fragment {
    /** 个股行情页 */
    private static final String STOCK_MAIN_ACTIVITY = "com.talrivex.magnifier.activity.StockMainActivity";

    private ListView listView;
    private TextView emptyView;
    /**
     * Owned by this fragment and shared with FavAdapter; it is only replaced inside onSuccess.
     */
    private final List<FavStock> favStocks = new ArrayList<FavStock>();
    /**
     * Keyed by stock code. Entries are added or overwritten as quotes arrive and are never
     * removed, so a stock keeps its last quote across refreshes.
     */
    private final Map<String, StockRealtime> quotes = new HashMap<String, StockRealtime>();
    private final FavAdapter adapter = new FavAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stocks_fragment_fav_stock, container, false);
        listView = (ListView) view.findViewById(R.id.stocks_fav_list);
        emptyView = (TextView) view.findViewById(R.id.stocks_fav_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index favStocks directly, since no header view is added here.
                FavStock fav = favStocks.get(position);
                // A Stock is built only to derive the market type from the code and code type.
                Stock stock = new Stock(fav.getStockCode(), fav.getStockCodeType());
                Intent intent = new Intent().setClassName(getActivity(), STOCK_MAIN_ACTIVITY);
                intent.putExtra("stock_name", fav.getStockName());
                intent.putExtra("stock_code", fav.getStockCode());
                intent.putExtra("stock_code_type", fav.getStockCodeType());
                intent.putExtra("stock_market_type", stock.getMarketType());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** 重新取自选股列表和它们的行情。 */
    public void refresh() {
        // This branch also runs before onCreateView, while listView is still null. Then, as when
        // signed out, only the empty view is updated from the list already held.
        if (!UserSession.getInstance().isLoggedIn() || listView == null) {
            showList();
            return;
        }
        FavStockController.getInstance(UserSession.getInstance().getToken())
                .refreshFavStocks(new FavStockController.FetchFavCallback() {
                    @Override
                    public void onRequest(VolleyRequest<Response<List<FavStock>>> favRequest) {
                    }

                    @Override
                    public void onSuccess(List<FavStock> list) {
                        favStocks.clear();
                        favStocks.addAll(list);
                        // The list is shown before quotes arrive, so rows without a stored quote
                        // display -- until quoteHandler fills in prices.
                        showList();
                        requestQuotes();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On failure the previous list stays and only the empty view is refreshed.
                        showList();
                    }
                });
    }

    private void showList() {
        // Null until onCreateView has run.
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(favStocks.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void requestQuotes() {
        if (favStocks.isEmpty()) {
            return;
        }
        Stock[] stocks = new Stock[favStocks.size()];
        for (int i = 0; i < stocks.length; i++) {
            stocks[i] = new Stock(favStocks.get(i).getStockCode(), favStocks.get(i).getStockCodeType());
        }
        // Results come back as messages to quoteHandler rather than as a return value.
        H5DataCenter.getInstance().requestStockList(stocks, quoteHandler, null);
    }

    /**
     * The Handler is built with no looper argument, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private final Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 3001 and a DataCenterMessage payload are handled; any other
            // message is ignored.
            if (msg.what == 3001 && msg.obj instanceof DataCenterMessage) {
                Object value = ((DataCenterMessage) msg.obj).getValue(null);
                if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        // Every list element is cast to StockRealtime.
                        StockRealtime realtime = (StockRealtime) item;
                        quotes.put(realtime.getCode(), realtime);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private class FavAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return favStocks.size();
        }

        @Override
        public FavStock getItem(int position) {
            return favStocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, but every field is looked up again on each bind.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stocks_fav_stock_item, parent, false);
            }
            FavStock fav = getItem(position);
            ((TextView) convertView.findViewById(R.id.stocks_fav_name)).setText(fav.getStockName());
            ((TextView) convertView.findViewById(R.id.stocks_fav_code)).setText(fav.getStockCode());
            TextView priceView = (TextView) convertView.findViewById(R.id.stocks_fav_price);
            TextView changeView = (TextView) convertView.findViewById(R.id.stocks_fav_change);
            // Quotes are matched to rows by stock code alone.
            StockRealtime realtime = quotes.get(fav.getStockCode());
            if (realtime == null) {
                priceView.setText("--");
                changeView.setText("--");
            } else {
                // Same coloring as the other lists: a fall is green and anything else is red, and
                // only a positive change gets an explicit plus.
                double change = realtime.getPriceChangePercent();
                int color = parent.getResources().getColor(change < 0 ? R.color.stock_green : R.color.stock_red);
                priceView.setText(FinancialUtil.formatPrice(realtime.getNewPrice()));
                priceView.setTextColor(color);
                changeView.setText((change > 0 ? "+" : "") + FinancialUtil.formatPercent(change));
                changeView.setTextColor(color);
            }
            return convertView;
        }
    }
}
