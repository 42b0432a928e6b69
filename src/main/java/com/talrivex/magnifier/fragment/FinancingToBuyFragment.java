/*
 * Shows the margin-purchase screen: a pull-to-refresh list of a paged profit ranking, with the
 * three top-ranked sector blocks as a header above it. onResume requests the first ten sector
 * blocks from the H5DataCenter singleton and page 1 of the ranking over HTTP. The replies arrive
 * on three Handlers: blockHandler rebuilds blockList and redraws the top three, earningHandler
 * parses JSON pages into earningList, and realtimeHandler caches live quotes. Each loaded page
 * subscribes the holdings of every ranked entry for live quotes. Taps open search, sector-block or
 * per-person holding activities.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.HotEarningAdapter;
import com.talrivex.magnifier.activity.RankPersonHoldingActivity;
import com.talrivex.magnifier.activity.StockHotIndustryActivity;
import com.talrivex.magnifier.activity.StockPlateActivity;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.model.StockBlockModel;
import com.talrivex.magnifier.model.gson.HotEarningModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.StockRealtimeCache;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.view.TodayLeadStocks;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 融资买入界面<br>
 */
public class FinancingToBuyFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;

    /**
     * Built in code rather than inflated, and added to the list as its first header view.
     */
    private TodayLeadStocks leadStocksView;
    private LinearLayout top1StockView;
    private LinearLayout top2StockView;
    private LinearLayout top3StockView;
    private TextView moreStocksView;

    private TextView rankHeaderView;
    private TextView fixedHeaderText;

    /**
     * Holds all pages loaded so far. Page 1 replaces it and later pages append to it.
     */
    private List<HotEarningModel> earningList;
    /**
     * Rebuilt from the block ranking reply. Index 0 to 2 back the three header rows.
     */
    private List<StockBlockModel> blockList;
    /**
     * Page most recently requested, not most recently received. It is set before the reply comes
     * back, so appendEarnings judges the reply by the request.
     */
    private int currentPage;
    private HotEarningAdapter adapter;

    /**
     * Creates both lists here so the handlers and openBlockDetail never meet a null list, even
     * before any reply.
     */
    public FinancingToBuyFragment() {
        earningList = new ArrayList<>();
        blockList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_financing_to_buy, container, false);
    }

    /**
     * Views are looked up here rather than in onCreateView because initViews relies on getView(),
     * which returns the inflated layout only after onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Reloads both data sets on every resume, including returning from the activities this screen
     * opens. The ranking restarts at page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBlockRanking();
        loadEarningPage(1);
    }

    /**
     * Order matters: initRefresh must run before initListView, which takes its ListView from
     * refreshListView. initLeadStocks must also run before it, since its view is added as a
     * header.
     */
    private void initViews() {
        initTitleBar();
        initRefresh();
        initLeadStocks();
        initListView();
        fixedHeaderText = (TextView) getView().findViewById(R.id.fixed_latest_earning_rank_header);
        fixedHeaderText.setVisibility(View.GONE);
    }

    /**
     * BOTH mode enables pull-down (reload page 1) and pull-up (fetch the next page). Each gesture
     * ends when earningHandler calls onRefreshComplete.
     */
    private void initRefresh() {
        refreshListView = (PullToRefreshListView) getView().findViewById(
                R.id.lv_latest_earnings_rank);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                loadEarningPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                loadEarningPage(currentPage + 1);
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Shows the pinned copy of the ranking header once the first visible position
                // passes 1, i.e. from position 2 onward, and hides it again when scrolled back to
                // the top.
                if (firstVisibleItem > 1) {
                    fixedHeaderText.setVisibility(View.VISIBLE);
                } else {
                    fixedHeaderText.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initListView() {
        rankHeaderView = (TextView) View.inflate(getActivity(),
                R.layout.layout_latest_earnings_rank_header, null);

        // The pull-to-refresh widget wraps a real ListView. Headers, divider settings and the
        // adapter all go on that inner view.
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        // Header order fixes positions: the lead-stocks view comes before the ranking header, so
        // ranking rows start after both.
        listView.addHeaderView(leadStocksView);
        listView.addHeaderView(rankHeaderView);

        adapter = new HotEarningAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header views too. Headers were added without a data object,
                // so tapping one yields null here and is ignored.
                HotEarningModel model = (HotEarningModel) parent.getItemAtPosition(position);
                if (null == model) {
                    return;
                }

                Intent intent = new Intent(getActivity(), RankPersonHoldingActivity.class);
                ArrayList<HoldingStock> list = model.getOrderList();

                intent.putExtra("nickName", model.getNickName());
                intent.putExtra("headPic", model.getHeadPic());
                intent.putExtra("sign", model.getPersonalSign());
                intent.putParcelableArrayListExtra("model_array", list);
                // Passes the entry's profile fields and its holding list to the detail activity as
                // extras.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void initLeadStocks() {
        leadStocksView = new TodayLeadStocks(getActivity());
        top1StockView = leadStocksView.getTop1Stock();
        top2StockView = leadStocksView.getTop2Stock();
        top3StockView = leadStocksView.getTop3Stock();
        moreStocksView = leadStocksView.getMoreStocks();

        top1StockView.setOnClickListener(this);
        top2StockView.setOnClickListener(this);
        top3StockView.setOnClickListener(this);
        moreStocksView.setOnClickListener(this);
    }

    private void initTitleBar() {
        ((TextView) getView().findViewById(R.id.tv_title)).setText(R.string.finance_purchases);
        getView().findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.iv_search).setOnClickListener(this);
    }

    /**
     * Shared listener for the title-bar search icon, the "more" link and the three top-block rows.
     * The three rows map to blockList indices 0, 1 and 2.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.iv_search:// 搜索
            intent = new Intent(getActivity(), StockSearchActivity.class);
            startActivityForResult(intent, 0);
            break;

        case R.id.tv_more_stocks:// 更多股票
            intent = new Intent(getActivity(), StockHotIndustryActivity.class);
            startActivityForResult(intent, 0);
            break;

        case R.id.top1_stock:// 查看第一名板块详情
            openBlockDetail(0);
            break;

        case R.id.top2_stock:// 查看第二名板块详情
            openBlockDetail(1);
            break;

        case R.id.top3_stock:// 查看第三名板块详情
            openBlockDetail(2);
            break;

        default:
            break;
        }
    }

    /**
     * 查看指定下标的板块详情
     * @param index 0,1,2
     */
    private void openBlockDetail(int index) {
        // Block data arrives asynchronously. A tap before the ranking reply, or with fewer blocks
        // than index + 1, does nothing.
        if (null == blockList || blockList.size() <= index) {
            return;
        }
        StockBlockModel model = blockList.get(index);
        if (null != model) {
            Intent intent = new Intent(getActivity(), StockPlateActivity.class);
            intent.putExtra("block_code", model.getBlockCode());
            intent.putExtra("block_name", model.getBlockName());
            intent.putExtra("block_price", model.getPrice());

            intent.putExtra("fall_count", model.getFallCount());
            intent.putExtra("rise_count", model.getRiseCount());
            intent.putExtra("total_stocks", model.getTotalStocks());
            intent.putExtra("price_change", model.getChange());
            intent.putExtra("price_change_percent", model.getChangePercent());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Runs on the main thread with the HTTP reply. It always stops the refresh animation first,
     * whatever the outcome, so a failed request does not leave the spinner running.
     */
    private Handler earningHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null != refreshListView) {
                refreshListView.onRefreshComplete();
            }

            // what == 1 carries the JSON body as a String. Any other code is reported as a network
            // error.
            if (msg.what == 1) {
                String jsonString = (String) msg.obj;
                // The TypeToken keeps the generic element type so Gson can build HotEarningModel
                // items rather than untyped maps.
                Type type = new TypeToken<ListResponse<HotEarningModel>>() {
                }.getType();
                ListResponse<HotEarningModel> response = new Gson().fromJson(jsonString, type);
                if (response.isSuccess()) {
                    appendEarnings(response.getData());
                } else {
                    ToastUtil.show(response.getMsg());
                }
            } else {
                ToastUtil.show(R.string.network_error);
            }
        };
    };

    /**
     * Example: a reply for page 1 clears the list and adds its rows. A reply for page 2 adds its
     * rows after page 1's. The adapter is refreshed only when the reply has at least one row.
     */
    private void appendEarnings(List<HotEarningModel> list) {
        if (currentPage == 1) {
            earningList.clear();
        }

        if (null != list && list.size() > 0) {
            earningList.addAll(list);
            // Walks the whole accumulated list, not just the new page, so holdings from earlier
            // pages are subscribed again on each load.
            subscribeOrderStocks();
            adapter.setData(earningList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the block ranking requested by loadBlockRanking. Only what == 5001 is handled.
     */
    private Handler blockHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null == msg || null == msg.obj) {
                return;
            }

            // 板块排行数据
            if (msg.what == 5001) {
                DataCenterMessage dataMsg = (DataCenterMessage) msg.obj;
                ArrayList<StockRealtime> list = dataMsg.getValue(null);

                // Replaces rather than appends, so repeated resumes do not grow the list. Null
                // quotes are skipped, which shifts later blocks up one index.
                blockList.clear();
                int length = list.size();
                for (int i = 0; i < length; i++) {
                    StockRealtime data = list.get(i);
                    if (null == data) {
                        continue;
                    }

                    StockBlockModel block = new StockBlockModel();
                    block.setBlockName(data.getName());
                    // Price, change and percent are stored as formatted strings. updateTopStocks
                    // later parses the percent text back into a number.
                    block.setChangePercent(FinancialUtil
                            .formatPercent(data.getPriceChangePercent()));
                    block.setBlockCode(data.getCode());
                    block.setFallCount(data.FallCount);
                    block.setRiseCount(data.RiseCount);
                    block.setTotalStocks(data.TotalStocks);
                    block.setChange(FinancialUtil.formatPrice(data.getPriceChange()));
                    block.setPrice(FinancialUtil.formatPrice(data.getNewPrice()));
                    blockList.add(block);
                }

                updateTopStocks();
            }
        };
    };

    /**
     * Each realtime update (what == 3001) is stored in the shared StockRealtimeCache, and the
     * whole list is redrawn with it.
     */
    private Handler realtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null == msg || null == msg.obj) {
                return;
            }

            // 订阅的实时数据
            if (msg.what == 3001) {
                DataCenterMessage dataMsg = (DataCenterMessage) msg.obj;
                StockRealtime stock = dataMsg.getValue(null);

                StockRealtimeCache.getInstance().putStock(stock);
                adapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * 更新前三板块
     */
    private void updateTopStocks() {
        // All three header rows are filled together, so fewer than three blocks leaves them
        // unchanged.
        if (!ListUtil.isNotEmpty(blockList) || blockList.size() < 3) {
            return;
        }

        // getResources() below needs the fragment attached to an activity. A late reply after
        // detaching returns here instead.
        if (!isAdded()) {
            return;
        }

        // 股票名称
        TextView top1StockName = (TextView) top1StockView.findViewById(R.id.top1_stock_name);
        TextView top2StockName = (TextView) top2StockView.findViewById(R.id.top2_stock_name);
        TextView top3StockName = (TextView) top3StockView.findViewById(R.id.top3_stock_name);

        // 涨跌幅百分比
        TextView top1StockPercent = (TextView) top1StockView.findViewById(R.id.top1_stock_percent);
        TextView top2StockPercent = (TextView) top2StockView.findViewById(R.id.top2_stock_percent);
        TextView top3StockPercent = (TextView) top3StockView.findViewById(R.id.top3_stock_percent);

        // 进度条，有涨跌幅决定
        ProgressBar top1Progress = (ProgressBar) top1StockView.findViewById(R.id.top1_stock_progress);
        ProgressBar top2Progress = (ProgressBar) top2StockView.findViewById(R.id.top2_stock_progress);
        ProgressBar top3Progress = (ProgressBar) top3StockView.findViewById(R.id.top3_stock_progress);

        String stock1 = blockList.get(0).getBlockName();
        String stock2 = blockList.get(1).getBlockName();
        String stock3 = blockList.get(2).getBlockName();

        String change1 = blockList.get(0).getChangePercent();
        String change2 = blockList.get(1).getChangePercent();
        String change3 = blockList.get(2).getChangePercent();

        // 填充板块名称
        top1StockName.setText(stock1);
        top2StockName.setText(stock2);
        top3StockName.setText(stock3);

        // 0：跌；1：涨
        int result1, result2, result3;

        // 不是负数时在前面加上加号
        if (change1.charAt(0) != '-') {
            change1 = "+" + change1;
            result1 = 1;
        } else {
            result1 = 0;
        }

        if (change2.charAt(0) != '-') {
            change2 = "+" + change2;
            result2 = 1;
        } else {
            result2 = 0;
        }

        if (change3.charAt(0) != '-') {
            change3 = "+" + change3;
            result3 = 1;
        } else {
            result3 = 0;
        }

        // 去掉原先的百分号
        String num1 = change1.substring(0, change1.length() - 1);
        String num2 = change2.substring(0, change2.length() - 1);
        String num3 = change3.substring(0, change3.length() - 1);

        // The number is re-rendered with its unit by FinancialUtil.formatWithUnit, passing the
        // same 0.5625f argument for all three rows.
        top1StockPercent.setText(FinancialUtil.formatWithUnit(num1, 0.5625f, "%"));
        top2StockPercent.setText(FinancialUtil.formatWithUnit(num2, 0.5625f, "%"));
        top3StockPercent.setText(FinancialUtil.formatWithUnit(num3, 0.5625f, "%"));

        // 设置进度条的长度
        double progress1 = Double.valueOf(num1);
        top1Progress.setProgress((int) Math.abs(progress1 * 10));
        if (result1 == 0) {
            top1Progress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_bar_layer_green));
            top1StockPercent.setTextColor(getResources().getColor(R.color.green_bright));
        } else {
            top1Progress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_bar_layer_red));
            top1StockPercent.setTextColor(getResources().getColor(R.color.red_bright));
        }

        double progress2 = Double.valueOf(num2);
        top2Progress.setProgress((int) Math.abs(progress2 * 10));
        if (result2 == 0) {
            top2Progress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_bar_layer_green));
            top2StockPercent.setTextColor(getResources().getColor(R.color.green_bright));
        } else {
            top2Progress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_bar_layer_red));
            top2StockPercent.setTextColor(getResources().getColor(R.color.red_bright));
        }

        double progress3 = Double.valueOf(num3);
        top3Progress.setProgress((int) Math.abs(progress3 * 10));
        if (result3 == 0) {
            top3Progress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_bar_layer_green));
            top3StockPercent.setTextColor(getResources().getColor(R.color.green_bright));
        } else {
            top3Progress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_bar_layer_red));
            top3StockPercent.setTextColor(getResources().getColor(R.color.red_bright));
        }
    }

    /**
     * 订阅所有持股股票
     */
    private void subscribeOrderStocks() {
        // Subscribes every holding of every entry in earningList. Nulls are skipped at the entry
        // and holding-list level.
        int orderSize = earningList.size();
        for (int i = 0; i < orderSize; i++) {
            HotEarningModel model = earningList.get(i);
            if (null == model || null == model.getOrderList()) {
                continue;
            }

            List<HoldingStock> list = model.getOrderList();
            int length = list.size();
            for (int j = 0; j < length; j++) {
                HoldingStock holding = list.get(j);
                // Passes each holding's getOrderNo() and getCreateTime() values as the code and
                // name arguments of subscribeStock.
                subscribeStock(holding.getOrderNo(), holding.getCreateTime());
            }
        }
    }

    /**
     * 加载板块排行
     */
    public void loadBlockRanking() {
        // Requests ten blocks from position 0. Only the first three are displayed, and the same
        // list backs openBlockDetail.
        int startSeq = 0;// 开始值
        int pageSize = 10;// 板块个数
        H5DataCenter.getInstance().requestByIndex(startSeq, pageSize, blockHandler, null);
    }

    /**
     * 加载盈利榜第index页的数据
     * @param index 页码
     */
    public void loadEarningPage(int index) {
        // Recorded before sending, so the pull-up gesture computes the next page from the latest
        // request.
        currentPage = index;
        List<NameValuePair> httpParamList = new ArrayList<NameValuePair>();
        httpParamList.add(new BasicNameValuePair("pageNo", String.valueOf(currentPage)));
        // Ten rows per page. The reply is delivered to earningHandler.
        httpParamList.add(new BasicNameValuePair("pageSize", String.valueOf(10)));

        HttpServiceHelper helper = new HttpServiceHelper();
        helper.sendRequest("/order/order/hotProfitRank", httpParamList, earningHandler);
    }

    /**
     * Registers realtimeHandler for live updates of the given stock. Its quotes end up in
     * StockRealtimeCache.
     */
    public void subscribeStock(String stockCode, String stockName) {
        Stock stock = new Stock(stockCode, stockName);
        H5DataCenter.getInstance().requestStockUpdate(stock, realtimeHandler, null);
    }
}
