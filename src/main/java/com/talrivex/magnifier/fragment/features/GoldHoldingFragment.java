/*
 * Shows a user's open precious-metal positions for one product in a pull-to-refresh list and lets
 * the user close them, either one order at a time or all long or all short orders at once. A
 * server request fills mFuturesList, which the adapter shares. Quote pushes through
 * setFuturesQuotaData supply bid and ask prices, and updateScoreAndAmount then recomputes the
 * header profit and the one-key button layout. To close orders, their ids are grouped per fund
 * type into comma-joined FutureRequestEntity objects and sent to a sale endpoint; orders still
 * pending are re-queried on a Timer under a per-batch key whose attempt count lives in
 * mRequestMap. Order status drives the flow: status 3 counts as closable, 4 is set while a close
 * is in flight, and 6 ends polling for an order. The host activity must implement Callback, and
 * polling runs only between onResume, which creates the Timer, and onStop, which cancels it.
 */
package com.talrivex.magnifier.fragment.features;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bvin.lib.module.net.volley.GsonRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.GoldHoldingAdapter;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingDetailActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.gson.HoldingFuturesModel;
import com.talrivex.magnifier.model.gson.TradeInfo;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.network.RequestBuilder;
import cn.bvin.lib.module.net.volley.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.ResponseHandler;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.MarketTimes;
import com.miberio.magnifier.utils.NetInfoUtil;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 贵金属--持仓
 */
public class GoldHoldingFragment extends BaseFragment implements View.OnClickListener, ResponseHandler {
    private static final String TAG = "GoldHoldingFragment";
    private List<FuturesModel> mFuturesList;
    /**
     * Last fund-type lists taken from the position response; only one of the two is filled per
     * response, chosen by the product's lobby type.
     */
    private ArrayList<FuturesModel> mFuturesScoreOrderList;
    private ArrayList<FuturesModel> mFuturesCashOrderList;
    /**
     * Shared with the adapter: the adapter is built on this same list instance, and every refresh
     * clears and refills it in place.
     */
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private GoldHoldingAdapter mGoldHoldingAdapter;
    private View mOneKeyCloseLongBtn;
    private View mOneKeyCloseShortBtn;
    private TextView mOneKeyCloseLongTV;
    private TextView mOneKeyCloseShortTV;
    private Product mProduct;
    private LinearLayout mNoGoldHolding;
    private TextView mMarketInformation;
    private View mHoldingHead;
    private View mNoHoldingHead;
    private List<MarketInfo> mMarketInfoList;
    /**
     * Scheduler for delayed poll retries. It is non-null only between onResume and onStop, and
     * startPollRequest schedules nothing while it is null.
     */
    private Timer mRequestTimer;
    /**
     * Currency unit shown in the holding header's profit label; taken from the product in
     * onCreate.
     */
    private String unitStr;
    /**
     * Maps a poll batch key to the number of retries already scheduled for it. A key is removed
     * once its orders stop needing polls or after the retry limit is reached, and a removed key
     * ends that batch.
     */
    private Map<String, Integer> mRequestMap = new ArrayMap<>();
    /**
     * True while an error dialog from showErrorDialog is open, so a burst of failed responses
     * shows only one dialog.
     */
    private boolean mShowDialog = false;
    /**
     * Latest bid and ask from setFuturesQuotaData. Both start at zero, and zero prices keep
     * updateScoreAndAmount from adding any earnings.
     */
    private Double mBidPrice = 0d;
    private Double mAskPrice = 0d;
    private FuturesQuotaData mFuturesQuotaData;
    /**
     * Product multiple as a BigDecimal, passed to the adapter and to every getGoldEarnings call.
     */
    private BigDecimal mEarningsMultiple;
    /**
     * Closable long and short counts from the last button update. lightCloseOut and the visibility
     * checks read these to decide whether a refresh or a click is needed.
     */
    private int mBullishCount;
    private int mBearishCount;
    /**
     * Price sent as userSalePrice with the next sale request; every path that sells sets it from
     * the adapter's long or short price just before the request.
     */
    private String mSalePrice;
    /**
     * Set after the views exist; setUserVisibleHint can be called before that and must not request
     * a refresh earlier.
     */
    private boolean isInitSuccess = false;
    private Callback mCallback;

    /**
     * Any message refreshes the position list. Only message 291 is posted here, as the two-second
     * re-check while some cash orders are in status 2. The no-argument Handler binds to the Looper
     * of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestOrderPositionList();

        }
    };

    /**
     * Passes the product as a Serializable argument so that it survives fragment re-creation;
     * onCreate reads it back under the same key.
     */
    public static GoldHoldingFragment newInstance(Product product) {
        GoldHoldingFragment fragment = new GoldHoldingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product_product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host activity must implement Callback. Any other host fails here with a
     * ClassCastException rather than later on the first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnChangeDataListener");
        }

    }

    /**
     * mProduct is only set when arguments exist; initViews and the requests dereference it, so the
     * fragment needs to be created through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("product_product");
            unitStr = mProduct.getCurrencyUnit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gold_holding, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initData creates the list that initViews hands to the adapter, and
        // initListeners needs the views and adapter created by initViews.
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        initListeners();
        isInitSuccess = true;
    }

    /**
     * Each resume reloads positions and re-creates the Timer that onStop dropped, so that poll
     * retries can be scheduled again.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestOrderPositionList();
        mGoldHoldingAdapter.setPriceRefreshEnabled(true);
        if (mRequestTimer == null) {
            mRequestTimer = new Timer();
        }
    }

    /**
     * Drops the pending two-second refresh and all scheduled poll tasks, so no request fires while
     * the fragment is stopped. After this, startPollRequest schedules nothing until onResume
     * builds a new Timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeMessages(291);
        // 清空所有回调
        if (mRequestTimer != null) {
            // cancel stops future runs, and purge removes the cancelled tasks from the queue so
            // the timer holds no references to them.
            mRequestTimer.cancel();
            /// 释放cancel之后残余task的回调
            mRequestTimer.purge();
            mRequestTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires pull-down refresh, item clicks, the adapter's status and sell callbacks, and the two
     * one-key buttons. It runs once, after initViews.
     */
    private void initListeners() {
        // 下拉刷新
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestOrderPositionList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // 条目点击
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows added with addHeaderView(View) carry a null item, so the null check
                // keeps header taps from opening the detail screen.
                FuturesModel futuresModel = (FuturesModel) parent.getItemAtPosition(position);
                // The detail screen opens only for a status-3 order and only once both adapter
                // prices are above zero, that is, after at least one quote has arrived.
                if (mGoldHoldingAdapter.getShortPrice() > 0 && mGoldHoldingAdapter.getLongPrice() > 0 && futuresModel != null && futuresModel.getStatus() == 3) {
                    GoldHoldingDetailActivity.launch(getActivity(), futuresModel, mFuturesQuotaData, mProduct);
                }
            }
        });
        // 获取某个持仓单的状态
        mGoldHoldingAdapter.setOnActionListener(new GoldHoldingAdapter.Listener() {
            @Override
            public void onRequestFuturesStatus(FuturesModel futuresModel, int saleType) {
                requestFuturesStatus(futuresModel, saleType);
            }

            @Override
            public void onSellSingleOrder(FuturesModel futuresModel) {
                if (futuresModel != null) {
                    if (futuresModel.getTradeType() == 0) {
                        mSalePrice = mGoldHoldingAdapter.getLongPrice().toString();
                    } else {
                        mSalePrice = mGoldHoldingAdapter.getShortPrice().toString();
                    }
                    ArrayList<FuturesModel> futuresModels = new ArrayList<>();
                    futuresModels.add(futuresModel);
                    FutureRequestEntity futureRequestEntity = new FutureRequestEntity(futuresModel.getFundType());
                    futureRequestEntity.addOrderIdString("" + futuresModel.getId());
                    ArrayList<FutureRequestEntity> futureRequestEntities = new ArrayList<>();
                    futureRequestEntities.add(futureRequestEntity);
                    requestSellOrderList(futuresModels, futureRequestEntities, true);
                }
            }

            @Override
            public void onSellingOrderPollStatus(ArrayList<FuturesModel> pollStatusOrderList) {
                if (!pollStatusOrderList.isEmpty()) {
                    FutureRequestEntity futureRequestEntityScore = new FutureRequestEntity(0);
                    FutureRequestEntity futureRequestEntityCash = new FutureRequestEntity(1);
                    for (int i = 0; i < pollStatusOrderList.size(); ++i) {
                        FuturesModel futuresModel = pollStatusOrderList.get(i);
                        addOrderIdRequestEntity(futureRequestEntityScore, futureRequestEntityCash, futuresModel);
                    }
                    ArrayList<FutureRequestEntity> futureRequestEntities = new ArrayList<>();
                    constructPollOrderIds(futureRequestEntityScore, futureRequestEntityCash, futureRequestEntities);
                    startPollRequest(pollStatusOrderList, futureRequestEntities, String.valueOf(System.currentTimeMillis()));
                }
            }
        });
        mOneKeyCloseLongBtn.setOnClickListener(this);
        mOneKeyCloseShortBtn.setOnClickListener(this);
    }

    /**
     * Appends an order id to the entity for its fund type, comma-separating after the first. For
     * example, fund-type-0 ids 12 then 15 give "12,15", while a fund-type-1 id 20 gives "20".
     * Orders with any other fund type are not added to either entity.
     */
    private void addOrderIdRequestEntity(FutureRequestEntity futureRequestEntityScore, FutureRequestEntity futureRequestEntityCash, FuturesModel futuresModel) {
        if (futuresModel.getFundType() == 0) {
            if (futureRequestEntityScore.isHaveEntity()) {
                futureRequestEntityScore.addOrderIdString("," + futuresModel.getId());
            } else {
                futureRequestEntityScore.addOrderIdString("" + futuresModel.getId());
            }
        } else if (futuresModel.getFundType() == 1) {
            if (futureRequestEntityCash.isHaveEntity()) {
                futureRequestEntityCash.addOrderIdString("," + futuresModel.getId());
            } else {
                futureRequestEntityCash.addOrderIdString("" + futuresModel.getId());
            }
        }
    }

    /**
     * Adds only the entities that hold at least one id, keeping the argument order. Both non-empty
     * gives [first, second], one non-empty gives just that one, and none gives an empty list,
     * which requestSellOrderList and startPollRequest treat as nothing to do.
     */
    private void constructPollOrderIds(FutureRequestEntity futureRequestEntityScore, FutureRequestEntity futureRequestEntityCash, ArrayList<FutureRequestEntity> futureRequestEntities) {
        if (futureRequestEntityScore.isHaveEntity() && futureRequestEntityCash.isHaveEntity()) {
            futureRequestEntities.add(futureRequestEntityScore);
            futureRequestEntities.add(futureRequestEntityCash);
        } else {
            if (futureRequestEntityScore.isHaveEntity()) {
                futureRequestEntities.add(futureRequestEntityScore);
            } else {
                if (futureRequestEntityCash.isHaveEntity()) {
                    futureRequestEntities.add(futureRequestEntityCash);
                }
            }
        }
    }

    private void initData() {
        mFuturesList = new ArrayList<>();
    }


    /**
     * Builds two copies of the holding header. One sits above the list while positions exist; the
     * other, with its profit sign and close-price row hidden, sits inside mNoGoldHolding together
     * with the "no purchase" footer, and updateNoHoldingView makes that layout the list's empty
     * view.
     */
    private void initViews() {
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_list_gold_holding);
        //设置模式是下拉
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mOneKeyCloseLongBtn = getView().findViewById(R.id.btn_one_key_close_long);
        mOneKeyCloseShortBtn = getView().findViewById(R.id.btn_one_key_close_short);
        mOneKeyCloseLongTV = (TextView) getView().findViewById(R.id.tv_one_key_close_long);
        mOneKeyCloseShortTV = (TextView) getView().findViewById(R.id.tv_one_key_close_short);
        mMarketInformation = (TextView) getView().findViewById(R.id.tv_market_information);
        mHoldingHead = inflater.inflate(R.layout.layout_gold_holding_head, null);
        mListView.addHeaderView(mHoldingHead);
        // new BigDecimal(String) throws NumberFormatException if the product multiple is not a
        // decimal number.
        mEarningsMultiple = new BigDecimal(mProduct.getMultiple());
        mGoldHoldingAdapter = new GoldHoldingAdapter(getActivity(), mFuturesList, mProduct, mEarningsMultiple);
        mListView.setAdapter(mGoldHoldingAdapter);
        mNoHoldingHead = inflater.inflate(R.layout.layout_gold_holding_head, null);
        TextView tvAvailableBalance = (TextView) mNoHoldingHead.findViewById(R.id.tv_available_balance_hint);
        // Lobby type 1 labels the balance in 元 and any other lobby type in 积分; the same split
        // decides which fund list and amount field are used elsewhere.
        tvAvailableBalance.setText(TextUtil.getFormattedString(getActivity(), R.string.available_balance_unit, mProduct.getLobbyType() == 1 ? "元" : "积分"));
        mNoHoldingHead.findViewById(R.id.tv_profit_status).setVisibility(View.GONE);
        mNoHoldingHead.findViewById(R.id.close_position_price_text).setVisibility(View.GONE);
        View noHoldingFooter = inflater.inflate(R.layout.layout_gold_nobuy, null);
        TextView noBuyHintTV = (TextView) noHoldingFooter.findViewById(R.id.no_buy_hint);
        noBuyHintTV.setText(TextUtil.getFormattedString(getActivity(), R.string.future_no_buy_hint, mProduct.getCommodityName()));
        // Tapping the hint goes through onClick, which switches the host GoldHoldingActivity to
        // tab 0.
        noBuyHintTV.setOnClickListener(this);
        mNoGoldHolding = (LinearLayout) getView().findViewById(R.id.gold_no_buy_ll);
        mNoGoldHolding.addView(mNoHoldingHead);
        mNoGoldHolding.addView(noHoldingFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 停盘时间显示
     */
    public void onEndOfSchedule() {
        // isAdded guards against the market schedule event arriving while the fragment is
        // detached, when its views and resources are not usable.
        if (isAdded() && MarketTimes.getInstance().getTradeInfo() != null) {
            updateMarketInformationView(MarketTimes.getInstance().getTradeInfo());
        }
    }

    /**
     * 显示最近一次交易时间
     */
    public void updateMarketInformationView(TradeInfo tradeInfo) {
        // Only period status 1 updates the text; for any other period status the label keeps its
        // previous content.
        if (tradeInfo.getData().getPeriodStatus() == 1) {
            // 盘中
            if (tradeInfo.getData().getStatus() != 1) {
                // 休市开始
                showNextValidMarketInfo(tradeInfo);
            } else {
                // 开盘
                showCurrentValidMarketInfo(tradeInfo);
            }
        }
    }

    /**
     * 显示下次交易时间
     */
    private void showNextValidMarketInfo(TradeInfo tradeInfo) {
        // Shows the current trading window's open time and real close time, each formatted as
        // HH:mm:ss.
        if (mMarketInformation != null) {
            if (getActivity() == null) {
                return;
            }
            mMarketInformation.setText(TextUtil.getFormattedString(getActivity(), R.string.the_next_deal_time_is, DateUtil.format(tradeInfo.getData().getCurrentTradingTimeStamp().getOpenTime(), "HH:mm:ss"), DateUtil.format(tradeInfo.getData().getCurrentTradingTimeStamp().getRealCloseTime(), "HH:mm:ss")));
        }
    }

    /**
     * 显示清盘线
     */
    private void showCurrentValidMarketInfo(TradeInfo tradeInfo) {
        showCurrentValidMarketInfo(tradeInfo.getData().getCurrentTradingTimeStamp().getRealCloseTime());
    }

    /**
     * Shows the real close time of the current trading window as the clearing deadline, formatted
     * by DateUtil.formatDateTime.
     */
    private void showCurrentValidMarketInfo(Long noTradingTimeStampByRealCloseTime) {
        if (mMarketInformation != null) {
            if (getActivity() == null) {
                return;
            }
            mMarketInformation.setText(TextUtil.getFormattedString(getActivity(), R.string.the_deadline_to, DateUtil.formatDateTime(noTradingTimeStampByRealCloseTime)));
        }
    }

    /**
     * mShowDialog is set after the dialog is shown and cleared only by its positive button, so
     * further errors are ignored until the user dismisses the first one.
     */
    private void showErrorDialog(String message) {
        if (getActivity() != null && !mShowDialog) {
            showAlertDialog(message, R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mShowDialog = false;
                }
            });
            mShowDialog = true;
        }
    }

    /**
     * 清空持仓订单，初始化持仓界面
     */
    private void onPositionsSellOut() {
        if (mCallback != null) {
            mCallback.onPositionsSellOut();
        }
    }

    /**
     * Public entry point for the host to reload positions right after a quick buy.
     */
    public void refreshPositionsPostBuyQuickly() {
        requestOrderPositionList();
    }

    /**
     * 更新持仓信息-Nothing
     */
    public void updateNoHoldingView(Response<HoldingFuturesModel> response) {
        // Fills the empty-state header with the available amount: lobby type 1 uses usedAmt, any
        // other lobby type uses score. The amount is also reported through
        // Callback.onAvailableFundFetched. A null or non-numeric string makes the BigDecimal
        // constructor throw.
        TextView amt = (TextView) mNoHoldingHead.findViewById(R.id.tv_profit);
        if (getActivity() != null && isAdded()) {
            int color = getResources().getColor(R.color.color_gold);
            final String score = response.getData().getScore();
            final String cash = response.getData().getUsedAmt();
            amt.setTextColor(color);
            if (mProduct.getLobbyType() == 1) {
                BigDecimal cashBig = new BigDecimal(cash);
                amt.setText(FinancialUtil.formatAmount(cashBig, mProduct.getProfitScale()));
                onAvailableFundFetched(cashBig);
            } else {
                BigDecimal scoreBig = new BigDecimal(score);
                amt.setText(FinancialUtil.formatAmount(scoreBig, mProduct.getProfitScale()));
                onAvailableFundFetched(scoreBig);
            }
            // The list shows mNoGoldHolding only while its adapter has no items; this call
            // registers that view as the empty state.
            mListView.setEmptyView(mNoGoldHolding);
        }
    }

    private void onAvailableFundFetched(BigDecimal totalAmount) {
        if (mCallback != null) {
            mCallback.onAvailableFundFetched(totalAmount);
        }
    }

    /**
     * 更新持仓信息-HaveHolding
     */
    private void updateHoldingOrderListView(Response<HoldingFuturesModel> response) {
        // Rebuilds mFuturesList in place, since the adapter holds the same instance; it only takes
        // orders of the fund kind that matches the lobby type.
        if (mFuturesList != null) {
            mFuturesList.clear();
        }
        // 抽离分类，积分or人民币
        if (mProduct.getLobbyType() == 1) {
            mFuturesCashOrderList = response.getData().getFuturesCashOrderList();
            if (ListUtil.isNotEmpty(mFuturesCashOrderList)) {
                mFuturesList.addAll(mFuturesCashOrderList);
            }
            // If any cash order is still in status 2, a single refresh is queued two seconds
            // ahead; removing message 291 first keeps repeated responses from stacking refreshes.
            // Each refresh re-runs this check, so polling continues until no order is in status 2
            // or onStop removes the message.
            boolean allSettled = true;
            for (int i = 0; i < mFuturesList.size(); i++) {
                if (mFuturesList.get(i).getStatus() == 2) {

                    allSettled = allSettled & false;
                    Log.e(TAG, "updateHoldingOrderListView: " + allSettled);
                }

            }
            if (!allSettled) {
                handler.removeMessages(291);
                handler.sendEmptyMessageDelayed(291, 2000);

            }
        } else {
            mFuturesScoreOrderList = response.getData().getFuturesScoreOrderList();
            if (ListUtil.isNotEmpty(mFuturesScoreOrderList)) {
                mFuturesList.addAll(mFuturesScoreOrderList);
            }
        }
        // 如果有订单执行操作
        if (mFuturesList != null && mFuturesList.size() > 0) {
            // 降序
            Collections.sort(mFuturesList);
            Collections.reverse(mFuturesList);
            mGoldHoldingAdapter.setFuturesList(mFuturesList);
            mGoldHoldingAdapter.setPrices(mBidPrice, mAskPrice);
            mGoldHoldingAdapter.notifyDataSetChanged();
            updateScoreAndAmount();
            if (MarketTimes.getInstance().getTradeInfo() != null) {
                updateMarketInformationView(MarketTimes.getInstance().getTradeInfo());
            }
        } else {
            mGoldHoldingAdapter.notifyDataSetChanged();
            updateNoHoldingView(response);
            onPositionsSellOut();
        }
    }

    /**
     * 根据可平的多单、空单数量更新一键平仓按钮
     */
    private void updateOneKeyView(int bullishCount, int bearishCount) {
        mBullishCount = bullishCount;
        mBearishCount = bearishCount;
        Log.e(TAG, "updateOneKeyView: bullishCount" + bullishCount + "bearishCount" + bearishCount);
        if (bullishCount >= 1 && bearishCount >= 1) {
            visibleLongAndShortBtns();
        } else if (bullishCount >= 1 && bearishCount < 1) {
            visibleLongBtn();
        } else if (bullishCount < 1 && bearishCount >= 1) {
            visibleShortBtn();
        } else {
            invisibleLongAndShortBtns();
        }
    }

    /**
     * Clicks go through onClick, so the network check, the sale price and the button layout
     * changes apply just as for a user tap. Short orders are closed first, then long ones.
     */
    public void lightCloseOut(){
        if (mBearishCount > 0) {
            mOneKeyCloseShortBtn.performClick();
        }
        if (mBullishCount > 0){
            mOneKeyCloseLongBtn.performClick();
        }
    }

    private void visibleLongAndShortBtns() {
        getView().findViewById(R.id.ll_btns).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.tv_market_information).setVisibility(View.VISIBLE);
        mOneKeyCloseLongBtn.setVisibility(View.VISIBLE);
        mOneKeyCloseShortBtn.setVisibility(View.VISIBLE);
        mOneKeyCloseLongTV.setText(R.string.btn_one_key_close_long);
        mOneKeyCloseShortTV.setText(R.string.btn_one_key_close_short);
        mOneKeyCloseLongBtn.setEnabled(true);
        mOneKeyCloseShortBtn.setEnabled(true);
    }

    private void visibleShortBtn() {
        getView().findViewById(R.id.ll_btns).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.tv_market_information).setVisibility(View.VISIBLE);
        mOneKeyCloseLongBtn.setVisibility(View.GONE);
        mOneKeyCloseShortBtn.setVisibility(View.VISIBLE);
        mOneKeyCloseShortTV.setText(R.string.one_key_close_short);
        mOneKeyCloseLongBtn.setEnabled(false);
        mOneKeyCloseShortBtn.setEnabled(true);
    }

    private void visibleLongBtn() {
        getView().findViewById(R.id.ll_btns).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.tv_market_information).setVisibility(View.VISIBLE);
        mOneKeyCloseLongBtn.setVisibility(View.VISIBLE);
        mOneKeyCloseShortBtn.setVisibility(View.GONE);
        mOneKeyCloseLongTV.setText(R.string.one_key_close_long);
        mOneKeyCloseLongBtn.setEnabled(true);
        mOneKeyCloseShortBtn.setEnabled(false);
    }

    private void invisibleLongAndShortBtns() {
        getView().findViewById(R.id.ll_btns).setVisibility(View.GONE);
        getView().findViewById(R.id.tv_market_information).setVisibility(View.GONE);
        mOneKeyCloseLongBtn.setVisibility(View.GONE);
        mOneKeyCloseShortBtn.setVisibility(View.GONE);
        mOneKeyCloseLongBtn.setEnabled(false);
        mOneKeyCloseShortBtn.setEnabled(false);
    }

    /**
     * 更新持仓盈亏
     */
    protected void updateScoreAndAmount() {
        // Both sums start at zero. Orders in status 3 to 5 add their earnings only when both
        // prices are above zero, so before the first quote the header shows zero profit.
        BigDecimal trueProfitsScore = new BigDecimal(0);
        BigDecimal trueProfitsAmt = new BigDecimal(0);
        Double longPrice = mGoldHoldingAdapter.getLongPrice();
        Double shortPrice = mGoldHoldingAdapter.getShortPrice();
        // Returns before touching any view when the adapter has no prices or the fragment is
        // detached; in that case the buttons and header keep their last state.
        if (longPrice == null || shortPrice == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        TextView tvLong = (TextView) mHoldingHead.findViewById(R.id.tv_close_long_price);
        TextView tvShort = (TextView) mHoldingHead.findViewById(R.id.tv_close_short_price);
        tvLong.setText(getString(R.string.buy_long_price) + FinancialUtil.formatPrice(longPrice, mProduct));
        tvShort.setText(getString(R.string.buy_short_price) + FinancialUtil.formatPrice(shortPrice, mProduct));
        int bullishCount = 0;
        int bearishCount = 0;
        for (FuturesModel futuresModel : mFuturesList) {
            // Earnings are summed separately per fund type: 0 into trueProfitsScore, 1 into
            // trueProfitsAmt. A null result from getGoldEarnings is skipped.
            if (longPrice > 0 && shortPrice > 0 && futuresModel.getStatus() <= 5 && futuresModel.getStatus() >= 3) {
                if (futuresModel.getFundType() == 0) {
                    BigDecimal earnings = futuresModel.getGoldEarnings(longPrice, shortPrice, mEarningsMultiple);
                    if (earnings != null) {
                        trueProfitsScore = trueProfitsScore.add(earnings);
                    }
                } else if (futuresModel.getFundType() == 1) {
                    BigDecimal earnings = futuresModel.getGoldEarnings(longPrice, shortPrice, mEarningsMultiple);
                    if (earnings != null) {
                        trueProfitsAmt = trueProfitsAmt.add(earnings);
                    }
                }
            }

            // Only status 3 counts toward the one-key buttons. In-flight orders in status 4 are
            // excluded, so a close that is under way hides its button.
            if (futuresModel.getStatus() == 3) {
                if (futuresModel.getTradeType() == 0) {
                    ++bullishCount;
                } else if (futuresModel.getTradeType() == 1) {
                    ++bearishCount;
                }
            }
        }
        updateOneKeyView(bullishCount, bearishCount);
        TextView tvAvailableBalanceHint = (TextView) mHoldingHead.findViewById(R.id.tv_available_balance_hint);
        TextView tvProfitStatus = (TextView) mHoldingHead.findViewById(R.id.tv_profit_status);
        TextView tvProfit = (TextView) mHoldingHead.findViewById(R.id.tv_profit);
        tvAvailableBalanceHint.setText(TextUtil.getFormattedString(getActivity(), R.string.position_profit_unit, unitStr));
        // Lobby type 1 displays and reports the fund-type-0 sum; any other lobby type uses the
        // fund-type-1 sum.
        if (mProduct.getLobbyType() == 1) {
            updateProfitView(trueProfitsScore, tvProfitStatus, tvProfit);
            onProfitChanged(trueProfitsScore);
        } else {
            updateProfitView(trueProfitsAmt, tvProfitStatus, tvProfit);
            onProfitChanged(trueProfitsAmt);
        }
    }

    private void onProfitChanged(BigDecimal bigDecimal) {
        if (mCallback != null) {
            mCallback.onProfitChanged(bigDecimal);
        }
    }

    /**
     * Shows the absolute profit with a separate sign: positive profits get a red "+", all others a
     * green "-". For example, -12.3 is shown as "-" and then 12.3 formatted to the product's
     * profit scale. Outside lobby type 1 the number is replaced by a span that adds a small gray
     * "积分" suffix.
     */
    private void updateProfitView(BigDecimal profits, TextView tvProfitView, TextView tvProfitNum) {
        String earnings = FinancialUtil.formatAmount(Math.abs(profits.doubleValue()), mProduct.getProfitScale());
        if (BigDecimalUtil.isPositive(profits)) {
            int red = getActivity().getResources().getColor(R.color.red_main);
            tvProfitView.setTextColor(red);
            tvProfitNum.setTextColor(red);
            tvProfitView.setText("+");
            tvProfitNum.setText(earnings);
        } else {
            int green = getActivity().getResources().getColor(R.color.green_main);
            tvProfitView.setTextColor(green);
            tvProfitNum.setTextColor(green);
            tvProfitView.setText("-");
            tvProfitNum.setText(earnings);
        }
        if (mProduct.getLobbyType() != 1) {
            tvProfitNum.setText(TextUtil
                    .buildScaledSpan(earnings, 0.35f, getResources().getColor(R.color.gold_title_gray), "积分"));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.no_buy_hint) {
            if (getActivity() != null) {
                ((GoldHoldingActivity) getActivity()).selectTab(0);
            }

        } else if (i == R.id.btn_one_key_close_short) {
            // Without network, only a toast is shown, and the button and orders stay unchanged.
            if (!NetInfoUtil.isNetworkAvailable()) {
                ToastUtil.show(R.string.network_is_not_available);
            } else {
                // The button is disabled before the request so a second tap cannot send the same
                // orders again. oneKeyEvent(1) marks all closable short orders as status 4 and
                // sends them.
                mOneKeyCloseShortBtn.setEnabled(false);
                mSalePrice = mGoldHoldingAdapter.getShortPrice().toString();
                oneKeyEvent(1);
                // If the long button was showing, the layout switches to long-only, which hides
                // the short button whose orders are now in flight.
                boolean isUpBtnsVisibleBeforeClose = mOneKeyCloseLongBtn.getVisibility() == View.VISIBLE ? true : false;
                // 更新界面
                mGoldHoldingAdapter.notifyDataSetChanged();
                if (isUpBtnsVisibleBeforeClose) {
                    visibleLongBtn();
                }
            }
        } else if (i == R.id.btn_one_key_close_long) {
            if (!NetInfoUtil.isNetworkAvailable()) {
                ToastUtil.show(R.string.network_is_not_available);
            } else {
                // Mirrors the short case: orders of trade type 0 are sold at the adapter's long
                // price, then the layout falls back to short-only if that button was visible.
                mOneKeyCloseLongBtn.setEnabled(false);
                mSalePrice = mGoldHoldingAdapter.getLongPrice().toString();
                oneKeyEvent(0);
                boolean isUpBtnsVisibleBeforeClose = mOneKeyCloseShortBtn.getVisibility() == View.VISIBLE ? true : false;
                // 更新界面
                mGoldHoldingAdapter.notifyDataSetChanged();
                if (isUpBtnsVisibleBeforeClose) {
                    visibleShortBtn();
                }
            }

        }
    }

    /**
     * 一键平仓,查询类型的平仓
     */
    private void oneKeyEvent(int tradeType) {
        ArrayList<FuturesModel> sellingOrderList = new ArrayList<>();
        if (!mFuturesList.isEmpty()) {
            FutureRequestEntity futureRequestEntityScore = new FutureRequestEntity(0);
            FutureRequestEntity futureRequestEntityCash = new FutureRequestEntity(1);
            for (int i = 0; i < mFuturesList.size(); ++i) {
                FuturesModel futuresModel = mFuturesList.get(i);
                if (futuresModel.getStatus() == 3 && futuresModel.getTradeType() == tradeType) {
                    sellingOrderList.add(futuresModel);
                    futuresModel.setStatus(4);
                    addOrderIdRequestEntity(futureRequestEntityScore, futureRequestEntityCash, futuresModel);
                }
            }
            ArrayList<FutureRequestEntity> futureRequestEntities = new ArrayList<>();
            constructPollOrderIds(futureRequestEntityScore, futureRequestEntityCash, futureRequestEntities);
            requestSellOrderList(sellingOrderList, futureRequestEntities, true);
        }

    }

    /**
     * 一键全部平仓
     */
    private void oneKeyCloseOut() {
        ArrayList<FuturesModel> sellingOrderList = new ArrayList<>();
        if (!mFuturesList.isEmpty()) {
            FutureRequestEntity futureRequestEntityScore = new FutureRequestEntity(0);
            FutureRequestEntity futureRequestEntityCash = new FutureRequestEntity(1);
            for (int i = 0; i < mFuturesList.size(); ++i) {
                FuturesModel futuresModel = mFuturesList.get(i);
                if (futuresModel.getStatus() == 3) {
                    sellingOrderList.add(futuresModel);
                    futuresModel.setStatus(4);
                    addOrderIdRequestEntity(futureRequestEntityScore, futureRequestEntityCash, futuresModel);
                }
            }
            ArrayList<FutureRequestEntity> futureRequestEntities = new ArrayList<>();
            constructPollOrderIds(futureRequestEntityScore, futureRequestEntityCash, futureRequestEntities);
            requestSellOrderList(sellingOrderList, futureRequestEntities, true);
        }
    }

    /*************************** R request POLL ***************************/

    /**
     * 轮询所有的投资券或者人民币定单
     */
    private void requestPollOrderListResult(final List<FuturesModel> pollSellingOrderList, final List<FutureRequestEntity> futureRequestEntities, final String key) {
        RequestBuilder<ListResponse<FutureResponseEntity>> requestBuilder = new RequestBuilder<ListResponse<FutureResponseEntity>>();
        requestBuilder.url(ApiConfig.buildUrl("/order/futures/result"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("orderId", new Gson().toJson(futureRequestEntities))
                .addParam("version", "20150915")
                .addParam("businessBs", "1")
                .retryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1))
                .type(new TypeToken<ListResponse<FutureResponseEntity>>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<ListResponse<FutureResponseEntity>>() {
                    @Override
                    public void onResponse(ListResponse<FutureResponseEntity> response) {
                        if (response.isSuccess()) {
                            List<FutureResponseEntity> futureResponseEntities = response.getData();
                            processSellingOrderListResponse(futureResponseEntities, pollSellingOrderList, key);
                        } else {
                            requestFailRefreshListView(pollSellingOrderList);
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                showErrorDialog(response.getMsg());
                            }
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        requestFailRefreshListView(pollSellingOrderList);
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * 开始轮询
     */
    private void startPollRequest(List<FuturesModel> pollSellingOrderList, List<FutureRequestEntity> futureRequestEntities, String key) {
        // Nothing happens without entities or without the Timer, that is, outside onResume and
        // onStop. A new key is stored with count 0 and queried at once; each later call for that
        // key raises the count: counts 1 to 4 wait one second, 5 to 9 wait two seconds, and count
        // 10 removes the key. That gives at most ten queries, spaced about fourteen seconds in
        // total plus network time.
        if (!futureRequestEntities.isEmpty() && null != mRequestTimer) {
            if (mRequestMap.containsKey(key)) {
                // The task runs on the Timer's thread and only issues the next result query; a
                // fresh task is created for each call because a TimerTask can be scheduled only
                // once.
                RequestFutureTask mRequestFutureTask = new RequestFutureTask(pollSellingOrderList, futureRequestEntities, key);
                int count = mRequestMap.get(key) + 1;
                mRequestMap.put(key, count);
                if (count < 5) {
                    mRequestTimer.schedule(mRequestFutureTask, 1000);
                } else if (count < 10) {
                    mRequestTimer.schedule(mRequestFutureTask, 2000);
                } else {
                    mRequestMap.remove(key);
                }
            } else {
                mRequestMap.put(key, 0);
                requestPollOrderListResult(pollSellingOrderList, futureRequestEntities, key);
            }
        }
    }

    /**
     * 查询持仓订单
     */
    private void requestOrderPositionList() {
        // Skips the request when detached, because the response handlers update views and
        // resources.
        if (getActivity() == null) {
            return;
        }
        if (UserSession.getInstance().isLoggedIn()) {
            RequestBuilder<Response<HoldingFuturesModel>> requestBuilder = new RequestBuilder<Response<HoldingFuturesModel>>();
            // fundType is "0" for lobby type 1 and "1" otherwise. Both the success and error paths
            // end the pull-to-refresh spinner first.
            requestBuilder.url(ApiConfig.buildUrl("/order/info/get-position-order-list"))
                    .addParam("token", UserSession.getInstance().getToken())
                    .addParam("contractId", mProduct.getId())
                    .addParam("fundType", mProduct.getLobbyType() == 1 ? "0" : "1")
                    .type(new TypeToken<Response<HoldingFuturesModel>>() {
                    }.getType())
                    .listener(new com.android.volley.Response.Listener<Response<HoldingFuturesModel>>() {
                        @Override
                        public void onResponse(Response<HoldingFuturesModel> response) {
                            listViewRefreshComplete();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    updateHoldingOrderListView(response);
                                } else {
                                    ToastUtil.show(response.getMsg());
                                }
                            }
                        }
                    }).errorListener(new SimpleErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    listViewRefreshComplete();
                }
            }).build().send(getRequestTag());
        }
    }

    /**
     * 获得定单号ID后，查询成交状态，直到买入成功
     */
    private void requestFuturesStatus(final FuturesModel futuresModel, final int tradeStatus) {
        if (UserSession.getInstance().isLoggedIn()) {
            Map params = new HashMap<>();
            params.put("fundType", futuresModel.getFundType());
            params.put("futuredOrderIdsStr", "[" + futuresModel.getId() + "]");
            params.put("token", UserSession.getInstance().getToken());
            Type listResponseType = new TypeToken<Response<List<OrderStatus>>>() {
            }.getType();
            String url = ApiConfig.getHost() + "/order/futures/orderStatus";
            RequestManager.addRequest(new GsonRequest<Response<List<OrderStatus>>>(Request.Method.POST, url, params, listResponseType, new com.android.volley.Response.Listener<Response<List<OrderStatus>>>() {
                @Override
                public void onResponse(Response<List<OrderStatus>> response) {
                    if (response.isSuccess()) {
                        if (response.getData() != null && !response.getData().isEmpty() && response.getData().get(0) != null) {
                            OrderStatus orderStatus = response.getData().get(0);
                            int id = orderStatus.getId();
                            if (orderStatus.getStatus().intValue() == 6 && futuresModel.getId() == id) {
                                futuresModel.setStatus(tradeStatus);
                                mGoldHoldingAdapter.notifyDataSetChanged();
                                updateScoreAndAmount();

                                if (mBullishCount == 0 && mBearishCount == 0 && ListUtil.isNotEmpty(mFuturesList)) {
                                    if (!getUserVisibleHint()) {
                                        requestOrderPositionList();
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtil.show(response.getMsg());
                    }
                }
            }, new SimpleErrorListener()), getRequestTag());
        }
    }

    /**
     * 卖出订单
     * 如果卖出成功，返回订单状态，轮询成功
     *
     * @param pollSellingOrderList
     * @param futureRequestEntities
     * @param shouldCheckPrice
     */
    public void requestSellOrderList(final List<FuturesModel> pollSellingOrderList, final List<FutureRequestEntity> futureRequestEntities, final boolean shouldCheckPrice) {
        // An empty entity list means no order qualified, so no sale request is sent.
        if (ListUtil.isEmpty(futureRequestEntities)) {
            return;
        }
        Log.e(TAG, "requestSellOrderList: " + futureRequestEntities.get(0).fundType + String.valueOf(futureRequestEntities.get(0).orderId));
        Log.e(TAG, "requestSellOrderList: " + new Gson().toJson(futureRequestEntities));

        RequestBuilder<Response<Object>> requestBuilder = new RequestBuilder<>();
        // Sends the grouped ids as JSON along with mSalePrice, the current date and time, and
        // shouldCheckPrice. The retry policy allows 30 seconds with zero retries, so a timeout
        // reports an error instead of selling twice.
        requestBuilder.url(ApiConfig.buildUrl("/order/futures/sale"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("orderId", new Gson().toJson(futureRequestEntities))
                .addParam("userSalePrice", mSalePrice)
                .addParam("userSaleDate", DateUtil.getCurrentDateTime())
                .addParam("shouldCheckPrice", shouldCheckPrice)
                .addParam("version", "0.0.3")
                .retryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1))
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response.isSuccess()) {
                            Type listBeanType = new TypeToken<List<FutureResponseEntity>>() {
                            }.getType();
                            // The untyped data is turned back into text and parsed as a list of
                            // order results; a null key tells processSellingOrderListResponse to
                            // start a new poll series.
                            List<FutureResponseEntity> futureResponseEntities = new Gson().fromJson(response.getData().toString(), listBeanType);
                            processSellingOrderListResponse(futureResponseEntities, pollSellingOrderList, null);
                        } else if (response.getCode().equals(44032)) {
                            showQuotationFluctuationHugeDialog(response, pollSellingOrderList, futureRequestEntities);
                        } else {
                            // 其他异常更新界面
                            requestFailRefreshListView(pollSellingOrderList);
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                showErrorDialog(response.getMsg());
                            }
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                requestFailRefreshListView(pollSellingOrderList);
            }
        })
                .build()
                .send(getRequestTag());
    }

    /*************************** R request END ***************************/
    /*************************** P handle R result ***************************/

    private void showQuotationFluctuationHugeDialog(Response<Object> response, final List<FuturesModel> pollSellingOrderList, final List<FutureRequestEntity> futureRequestEntities) {
        // The message is split on "|". The first part becomes the dialog text, and a second part,
        // if present, becomes the first line followed by the profit figures parsed from the
        // response data. A message without "|" gives a one-element array and only sets the text.
        String dialogMessage[] = response.getMsg().split("\\|");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogContentView = inflater.inflate(R.layout.dialog_view_qutation_fluctuation, null);
        TextView dialogContentTextView = (TextView) dialogContentView.findViewById(R.id.message);
        TextView dialogFirstLineTextView = (TextView) dialogContentView.findViewById(R.id.first_line);
        if (dialogMessage.length == 1) {
            dialogContentTextView.setText(dialogMessage[0]);
        } else if (dialogMessage.length > 1) {
            dialogContentTextView.setText(dialogMessage[0]);
            Type bean = new TypeToken<OrderProfit>() {
            }.getType();
            OrderProfit orderProfit = new Gson().fromJson(response.getData().toString(), bean);
            setFirstLine(dialogFirstLineTextView, orderProfit, dialogMessage[1]);
        }
        new MessageDialog.Builder(getActivity())
                .setView(dialogContentView)
                .setPositiveButton(R.string.close_position_continuously, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestSellOrderList(pollSellingOrderList, futureRequestEntities, false);
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestFailRefreshListView(pollSellingOrderList);
                        dialog.dismiss();
                    }
                })
                .create().show();

    }

    /**
     * Appends the formatted cash profit and then the score profit to s. Positive values are
     * prefixed with four spaces and "+", others are appended unpadded, and null values add
     * nothing. For example, cash 5 and score null give s, then "    +", then the formatted 5.
     */
    private void setFirstLine(TextView dialogFirstLineTextView, OrderProfit orderProfit, String s) {
        String scoreProfit = "";
        String cashFlowProfit = "";
        if (orderProfit.getCashLossProfit() != null) {
            scoreProfit = FinancialUtil.formatAmount(orderProfit.getCashLossProfit());
            if (orderProfit.getCashLossProfit() > 0) {
                scoreProfit = "    +" + scoreProfit;
            }
        }
        if (orderProfit.getScoreLossProfit() != null) {
            cashFlowProfit = FinancialUtil.formatAmount(orderProfit.getScoreLossProfit());
            if (orderProfit.getScoreLossProfit() > 0) {
                cashFlowProfit = "    +" + cashFlowProfit;
            }
        }
        dialogFirstLineTextView.setText(s + scoreProfit + cashFlowProfit);
    }

    /**
     * 卖出操作，更新卖出单
     *
     * @param futureResponseEntities
     * @param pollSellingOrderList
     */
    private void processSellingOrderListResponse(List<FutureResponseEntity> futureResponseEntities, List<FuturesModel> pollSellingOrderList, String key) {
        ArrayList<FuturesModel> requestStatusOrderList = new ArrayList<>();
        ArrayList<FutureRequestEntity> futureRequestEntities = new ArrayList<>();
        FutureRequestEntity futureRequestEntityScore = new FutureRequestEntity(0);
        FutureRequestEntity futureRequestEntityCash = new FutureRequestEntity(1);
        for (int i = 0; i < futureResponseEntities.size(); ++i) {
            FutureResponseEntity futureResponseEntity = futureResponseEntities.get(i);
            for (int j = 0; j < pollSellingOrderList.size(); ++j) {
                FuturesModel futuresModel = pollSellingOrderList.get(j);
                if (futureResponseEntity.getOrderId() == futuresModel.getId()) {
                    if (futureResponseEntity.getStatus() == 6) {
                        futuresModel.setStatus(6);
                    } else {
                        requestStatusOrderList.add(futuresModel);
                        addOrderIdRequestEntity(futureRequestEntityScore, futureRequestEntityCash, futuresModel);
                        futuresModel.setStatus(futureResponseEntity.getStatus());
                    }
                    break;
                }
            }
        }
        constructPollOrderIds(futureRequestEntityCash, futureRequestEntityScore, futureRequestEntities);
        // With a key, polling continues only while the key is still in mRequestMap, so a batch
        // that hit its retry limit stops. Without a key, the first poll of a fresh series starts
        // under a time-based key.
        if (!futureRequestEntities.isEmpty()) {
            if (key != null) {
                if (mRequestMap != null && mRequestMap.containsKey(key)) {
                    startPollRequest(requestStatusOrderList, futureRequestEntities, key);
                }
            } else {
                startPollRequest(requestStatusOrderList, futureRequestEntities, String.valueOf(System.currentTimeMillis()));
            }
        } else {
            // Nothing left to poll: the batch key is dropped, and if the fragment is hidden the
            // positions are reloaded from the server.
            if (mRequestMap != null && key != null && mRequestMap.containsKey(key)) {
                mRequestMap.remove(key);
            }
            if (!getUserVisibleHint()) {
                requestOrderPositionList();
            }
        }
        // Runs on every result so that the rows, header profit and one-key buttons reflect the
        // statuses just stored.
        mGoldHoldingAdapter.notifyDataSetChanged();
        updateScoreAndAmount();
    }

    /**
     * Every order in the given list goes back to status 3. The one-key buttons are then set from
     * the closable orders in mFuturesList.
     */
    private void requestFailRefreshListView(List<FuturesModel> pollSellingOrderList) {
        // An empty list changes nothing, so the buttons and list keep their state.
        if (pollSellingOrderList.size() == 0) {
            return;
        }
        int bullishCount = 0;
        int bearishCount = 0;
        // 所有的轮询状态全部设为失败
        for (int i = 0; i < pollSellingOrderList.size(); ++i) {
            pollSellingOrderList.get(i).setStatus(3);
        }
        // Counts status-3 orders in the whole position list, not only the reverted ones, so the
        // buttons also cover orders that were never sent.
        for (FuturesModel futuresModel : mFuturesList) {
            if (futuresModel.getStatus() != 3) {
                continue;
            }
            if (futuresModel.getTradeType() == 0) {
                ++bullishCount;
            } else if (futuresModel.getTradeType() == 1) {
                ++bearishCount;
            }
        }
        updateOneKeyView(bullishCount, bearishCount);
        mGoldHoldingAdapter.notifyDataSetChanged();
    }

    /**
     * Delayed retry of one poll batch: it carries the orders, their id entities and the batch key
     * across the Timer delay. An empty or null order list makes the run a no-op.
     */
    class RequestFutureTask extends TimerTask {
        private List<FuturesModel> pollList;
        private List<FutureRequestEntity> constructedOrderIds;
        private String key;

        public RequestFutureTask(List<FuturesModel> list, List<FutureRequestEntity> requests, String requestKey) {
            pollList = list;
            constructedOrderIds = requests;
            key = requestKey;
        }

        @Override
        public void run() {
            if (pollList != null && !pollList.isEmpty()) {
                requestPollOrderListResult(pollList, constructedOrderIds, key);
            }
        }
    }

    /**
     * Parses one quote from JSON and keeps it only when its instrument id contains the product
     * code, ignoring case; for example a quote for "ZC1501" matches a product coded "zc". Null bid
     * or ask values keep the previous price. Prices reach the adapter and totals only while there
     * are orders.
     */
    public void setFuturesQuotaData(String futuresQuotaDataStr) {
        FuturesQuotaData futuresQuotaData = new Gson().fromJson(futuresQuotaDataStr, FuturesQuotaData.class);
        // 报价返回的是ZC1501格式，而item中是ZC，需要切分一下
        if (futuresQuotaData.getInstrumentID().toUpperCase().contains(mProduct.getInstrumentCode().toUpperCase())) {
            mFuturesQuotaData = futuresQuotaData;
            if (futuresQuotaData.getBidPrice1() != null) {
                mBidPrice = futuresQuotaData.getBidPrice1();
            }
            if (futuresQuotaData.getAskPrice1() != null) {
                mAskPrice = futuresQuotaData.getAskPrice1();
            }
            if (ListUtil.isNotEmpty(mFuturesList) && mBidPrice != null) {
                mGoldHoldingAdapter.setPrices(mBidPrice, mAskPrice);
                mGoldHoldingAdapter.notifyDataSetChanged();
                updateScoreAndAmount();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // When the fragment becomes hidden with orders listed but none closable, positions are
            // reloaded, since those orders may have settled. isInitSuccess keeps this from running
            // before the views and list exist.
            if (isInitSuccess && mBullishCount == 0 && mBearishCount == 0 && ListUtil.isNotEmpty(mFuturesList)) {
                requestOrderPositionList();
            }
        }
    }

    /**
     * 结束下拉刷新状态
     */
    private void listViewRefreshComplete() {
        // Safe to call from response handlers that arrive before initViews or after the view is
        // gone, since it checks the list view for null first.
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Gson target for one entry of a sale or result response; only orderId and status are read.
     */
    class FutureResponseEntity {
        private int orderId;
        private int status;
        private int fundType;

        public int getOrderId() {
            return orderId;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * One request entry: the fund type plus a comma-joined id string built by addOrderIdString.
     * Gson serializes a list of these as the orderId parameter.
     */
    class FutureRequestEntity {
        private StringBuilder orderId;
        private int fundType;

        public FutureRequestEntity(int fundType) {
            this.fundType = fundType;
            this.orderId = new StringBuilder();
        }

        public void addOrderIdString(String id) {
            orderId.append(id);
        }

        /**
         * True once any id has been appended, which also tells addOrderIdRequestEntity whether the
         * next id needs a leading comma.
         */
        public boolean isHaveEntity() {
            return orderId.length() == 0 ? false : true;
        }
    }

    @Override
    public <SV extends XDTO> SV onResponse(SV dto) {
        return null;
    }

    /**
     * Gson target for the profit figures in the data of a 44032 response; either field can be null
     * when the server omits it.
     */
    public class OrderProfit {

        /**
         * 人民币损益
         */
        private Double cashLossProfit;
        /**
         * 积分损益
         */
        private Double scoreLossProfit;

        public Double getCashLossProfit() {
            return cashLossProfit;
        }


        public Double getScoreLossProfit() {
            return scoreLossProfit;
        }

    }

    /**
     * Implemented by the host activity (checked in onAttach). It receives the available amount
     * when no positions remain, the total profit on each recomputation, and the notice that every
     * position is gone.
     */
    public interface Callback {
        void onAvailableFundFetched(BigDecimal amount);

        void onProfitChanged(BigDecimal profit);

        void onPositionsSellOut();
    }
}
