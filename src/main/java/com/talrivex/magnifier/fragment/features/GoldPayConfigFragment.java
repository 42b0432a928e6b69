/*
 * Drives a futures order-configuration panel: the user picks a stop-loss tier (a GoldStockTrader),
 * a stop-profit amount and a lot count, and the panel shows the margin, service fee, coupon
 * deduction and stop prices that follow. A trader list comes in through setAndUpdateStockTraders,
 * which sorts it and picks a remembered, default or first trader; onCheckFuturesTrader then fills
 * the profit amount, relabels the lot-count radios and re-fires the checked radio. That radio
 * callback recomputes the fee summary in updatePayManifest. Choices are remembered in
 * SharedPreferences under keys built from the user secret, fund type and futures type, or from
 * quick-buy data when it is set.
 */
package com.talrivex.magnifier.fragment.features;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.CheckableTextAdapter;
import com.talrivex.magnifier.activity.futures.QuickBuySettingActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.presenter.CouponFetcher;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.Logger;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Built through newInstance, which sets product, fund type and trade type before any view exists.
 * Methods that touch views therefore check for null or getView() first. Work that arrives early,
 * such as a trader list or the read-only flag, is applied again in onViewCreated.
 */
public class GoldPayConfigFragment extends Fragment {
    private RadioGroup rgTradeCountConfig;
    /**
     * Both lists are filled from the RadioGroup's children in onViewCreated. Index i of
     * radioButtons lines up with index i of the current trader's lot-count array.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    private List<View> dividers = new ArrayList<>();
    private Button btMaxLoss;
    private Button btMaxProfit;

    private RelativeLayout mExchangeRateRmbBlock;
    private TextView mExchangeRateRmb;
    private TextView mTvExchangeRateRmbTip;

    //实际保证金
    private TextView tvEarnestFunds;
    private TextView tvPreferentialTag;
    private TextView tvRealServiceCharge;//服务费/手续费
    private TextView tvOriginServiceCharge;
    private TextView tvTradeCount1;

    private int tradeType;
    /**
     * Last buy price given to updateStopPriceText. It is kept so that a later stop-loss or
     * stop-profit change can recompute the stop prices; 0 means no price has arrived yet.
     */
    private double tmpBuyPrice;
    private static final String TRADE_COUNT = "trade_count";
    //快速买入的数据
    private FuturesPayOrderData mQuickBuyData;
    private static final String MAX_LOSS = "user_selected_maxloss";
    private static final String MAX_PROFIT = "user_selected_maxprofit";

    /**
     * Stays -1 until the radio listener maps a checked id to an index.
     */
    protected int curTradeCountPosition = -1;
    /**
     * Trader chosen for stop loss, set only by onCheckFuturesTrader. mGoldStockTrader is normally
     * the same object, but the public updateTradeCountConfig can set it on its own.
     */
    GoldStockTrader curSelectedTrader;
    int curSelectedMaxlossPosition;
    int curSelectedMaxProfitPosition;
    /**
     * Hold the grid cell tapped in an open dialog. They are copied into the cur*Position fields
     * only when the positive button is pressed, so a cancelled dialog leaves the committed choice
     * unchanged.
     */
    private int clickedPositionLoss;
    private int clickedPositionProfit;
    double curSelectedMaxProfit;

    private View rlCouponContainer;
    private CheckBox cbCoupon;
    /**
     * A value of -1 fails the "> 0" test in updatePayManifest, so no deduction is shown until
     * updateCoupon has summed real coupons.
     */
    private double mCouponsAmount = -1;//可用券总金额

    private List<Coupon> mCouponList;
    private GoldStockTrader mGoldStockTrader;
    private List<GoldStockTrader> mGoldStockTraderList;

    private Product mProduct;
    private int fundType;
    private int futuresType = -1;
    private boolean isReadOnly;
    private int mTradeCount;

    MessageDialog maxlossDialog;
    MessageDialog maxProfitDialog;
    private CheckableTextAdapter maxlossAdapter;
    private CheckableTextAdapter maxProfitAdapter;
    /**
     * Labels cached for the profit dialog. When the new trader has a different number of profit
     * amounts, the dialog is rebuilt from scratch.
     */
    String[] maxProfitArray;
    MaxProfitConfirmListener maxProfitConfirmListener;


    /**
     * Orders traders by ascending max loss. The double difference is cast to int, so two losses
     * less than 1 apart (for example 100.4 and 100) compare as equal and keep their relative order
     * under Collections.sort.
     */
    private Comparator<GoldStockTrader> maxlossComparator = new Comparator<GoldStockTrader>() {

        @Override
        public int compare(GoldStockTrader lt, GoldStockTrader rt) {
            return (int) (lt.getMaxLoss() - rt.getMaxLoss());
        }
    };


    public GoldPayConfigFragment() {
        // Required empty public constructor
    }

    /**
     * setProduct runs after setFundType on purpose. setProduct calls setFuturesType, which fetches
     * coupons only when the fund type is already 0.
     */
    public static GoldPayConfigFragment newInstance(Product product, int fundType, int type) {
        GoldPayConfigFragment fragment = new GoldPayConfigFragment();
        fragment.setFundType(fundType);
        fragment.setProduct(product);
        fragment.setTradeType(type);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gold_pay_config, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rgTradeCountConfig = (RadioGroup) view.findViewById(R.id.rg_trade_count_config);
        rgTradeCountConfig.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < radioButtons.size(); i++) {
                    if (mGoldStockTrader != null && mGoldStockTrader.getTraderCount() != null) {
                        if (i >= mGoldStockTrader.getTraderCount().length) continue;
                        RadioButton radioButton = radioButtons.get(i);
                        if (radioButton.getId() == checkedId) {
                            // In read-only mode the selected button is also disabled, so the user
                            // cannot change it even though the check itself went through.
                            if (isReadOnly) {
                                radioButton.setEnabled(false);
                            }
                            curTradeCountPosition = i;
                            mTradeCount = mGoldStockTrader.getTraderCount()[i];
                            updateDivider(i);
                            updatePayManifest(i);
                            break;
                        }
                    }
                }
            }
        });
        // Children that are not radio buttons count as dividers, in layout order. updateDivider
        // relies on divider i sitting just before radio i.
        for (int i = 0; i < rgTradeCountConfig.getChildCount(); i++) {
            View child = rgTradeCountConfig.getChildAt(i);
            if (child instanceof RadioButton) {
                radioButtons.add((RadioButton) child);
            } else {
                dividers.add(child);
            }
        }
        tvTradeCount1 = (TextView) view.findViewById(R.id.tv_trade_count1);
        btMaxLoss = (Button) view.findViewById(R.id.bt_max_loss);
        if (isReadOnly) {
            btMaxLoss.setEnabled(false);
        }
        btMaxProfit = (Button) view.findViewById(R.id.bt_max_profit);
        if (isReadOnly) {
            btMaxProfit.setEnabled(false);
        }

        btMaxLoss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the stored list. If no list has arrived yet, the dialog shows a failure
                // toast instead.
                showMaxlossSelectDialog(mGoldStockTraderList);
            }
        });
        btMaxProfit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaxProfitSelectDialog(curSelectedTrader);
            }
        });

        mExchangeRateRmbBlock = (RelativeLayout) view.findViewById(R.id.exchange_rate_rmb_block);
        mExchangeRateRmb = (TextView) view.findViewById(R.id.exchange_rate_rmb);
        mTvExchangeRateRmbTip = (TextView) view.findViewById(R.id.tv_exchange_rate_rmb_tip);

        tvEarnestFunds = (TextView) view.findViewById(R.id.earnest_funds_tv);
        tvPreferentialTag = (TextView) view.findViewById(R.id.preferential_tag_tv);
        tvRealServiceCharge = (TextView) view.findViewById(R.id.service_charge_tv);
        tvOriginServiceCharge = (TextView) view.findViewById(R.id.should_service_charge_tv);
        tvOriginServiceCharge.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
        tvOriginServiceCharge.getPaint().setAntiAlias(true);//抗锯齿
        rlCouponContainer = view.findViewById(R.id.rl_coupon_container);
        cbCoupon = (CheckBox) view.findViewById(R.id.rb_coupon);
        // Toggling the coupon box changes the fee summary, so the current radio check is re-fired
        // to run updatePayManifest again.
        cbCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTradeCountChecked();
            }
        });

        // Shows placeholder amounts until a trader is selected.
        initPayManifest();

        // Covers the case where the list was delivered before the view existed. The earlier call
        // could not relabel the radios because radioButtons was still empty.
        if (mGoldStockTraderList != null) {
            setAndUpdateStockTraders(mGoldStockTraderList);
        }
    }

    /**
     * Picks the stop-profit amount from the remembered index, or else from the trader's default
     * index. An index past the end is clamped to the last amount: with 3 amounts and a saved index
     * of 5, the third amount is used. The profit button is enabled only when the stop loss was
     * remembered or confirmed and the fragment is not read-only; the remembered flag also gates
     * getSelectedStopProfit and updatePayManifest.
     */
    private void checkDefaultMaxProfit(GoldStockTrader trader, boolean isUseRemember) {
        double[] maxProfits = trader.getMaxProfits();
        int defaultMaxProfitPosition = trader.defaultProfitsIndex();
        int selectedMaxProfit = readMaxProfit();

        if (selectedMaxProfit < 0)
            selectedMaxProfit = defaultMaxProfitPosition;
        if (selectedMaxProfit < maxProfits.length)
            curSelectedMaxProfit = maxProfits[selectedMaxProfit];
        else
            curSelectedMaxProfit = maxProfits[maxProfits.length - 1];

        // Only a remembered or confirmed stop loss is written back. A default selection is never
        // persisted, so it stays unconfirmed on the next visit.
        if (isUseRemember) {
            saveUserRemember(trader);
        }
        if (btMaxProfit != null) {
            btMaxProfit.setEnabled(isUseRemember && !isReadOnly);
            if (isUseRemember)
                btMaxProfit.setText(getMoneyWithProductUnit(trader.getFundType(), curSelectedMaxProfit));
        }
    }

    /**
     * Returns an index into the profit array, or -1 if nothing is remembered. In quick-buy mode it
     * scans curSelectedTrader's profits for an exact double match with the quick-buy stop profit.
     * Otherwise it reads an int stored by saveMaxProfit under "secret,fundType,futuresType", such
     * as "s,0,12" for secret "s". onCheckFuturesTrader sets curSelectedTrader before this runs.
     */
    private int readMaxProfit() {
        Activity activity = getActivity();
        if (activity == null) return -1;
        if (mQuickBuyData != null) {
            if (curSelectedTrader == null || curSelectedTrader.getMaxProfits() == null) {
                SimpleLogger.log("readMaxProfit-quickbuy", "当前配置没选中或止盈数组为空");
                return -1;
            }
            for (int i = 0; i < curSelectedTrader.getMaxProfits().length; i++) {
                if (curSelectedTrader.getMaxProfits()[i] == mQuickBuyData.getStopProfit())
                    return i;
            }
            return -1;
        }
        String userSecret = UserSession.getInstance().getUserSecret();
        if (!TextUtils.isEmpty(userSecret)) {
            String userKey = userSecret + "," + fundType + "," + futuresType;
            if (getUserSelectedMaxProfitSP().contains(userKey)) {
                SimpleLogger.log("readMaxProfit", getUserSelectedMaxProfitSP().getInt(userKey, -1));
                return getUserSelectedMaxProfitSP().getInt(userKey, -1);
            }
        }
        return -1;
    }

    public List<Coupon> getCouponList() {
        return mCouponList;
    }

    /**
     * Stores the max loss as a string. The key uses the trader's fund type, while saveMaxProfit
     * uses the fragment's fundType field; the two keys match only while those values agree.
     */
    private void saveUserRemember(GoldStockTrader trader) {
        Activity activity = getActivity();
        if (activity == null) return;
        String userSecret = UserSession.getInstance().getUserSecret();
        if (!TextUtils.isEmpty(userSecret)) {
            String userKey = userSecret + "," + trader.getFundType() + "," + futuresType;
            SimpleLogger.log("saveUserRemember", trader.getMaxLoss());
            getUserSelectedMaxlossSP().edit().putString(userKey, String.valueOf(trader.getMaxLoss())).commit();
        }
    }

    private void saveMaxProfit(int maxProfit) {
        SimpleLogger.log("saveMaxProfit", maxProfit);
        Activity activity = getActivity();
        if (activity == null) return;
        String userSecret = UserSession.getInstance().getUserSecret();
        if (!TextUtils.isEmpty(userSecret)) {
            String userKey = userSecret + "," + fundType + "," + futuresType;
            getUserSelectedMaxProfitSP().edit().putInt(userKey, maxProfit).commit();
        }
    }

    /**
     * True when this trader's max loss equals the stored value. An empty user secret, a detached
     * fragment or a missing key all give false, which sends setAndUpdateStockTraders to the
     * default trader.
     */
    private boolean isUserRemember(GoldStockTrader trader) {
        Activity activity = getActivity();
        if (activity == null) return false;
        String userSecret = UserSession.getInstance().getUserSecret();
        if (!TextUtils.isEmpty(userSecret)) {
            if (mQuickBuyData != null) {
                return isQuickBuyStopLoss(trader);
            } else {
                String userKey = userSecret + "," + trader.getFundType() + "," + futuresType;
                if (getUserSelectedMaxlossSP().contains(userKey)) {
                    String value = getUserSelectedMaxlossSP().getString(userKey, "");
                    if (!TextUtils.isEmpty(value)) {
                        // The stored string is parsed and compared by Double.equals, so it must
                        // match the trader's max loss exactly; "100.0" matches a loss of 100.
                        return Double.valueOf(value).equals(trader.getMaxLoss());
                    }
                }
            }
        }
        return false;
    }

    //快速买入的用户选择
    private boolean isQuickBuyStopLoss(GoldStockTrader trader) {
        // The ':' key has no fund type in it and is separate from the ',' keys. It is written only
        // by saveQuickBuyStopLoss.
        String userSecret = UserSession.getInstance().getUserSecret();
        String userKey = userSecret + ":" + futuresType;
        if (getUserSelectedMaxlossSP().contains(userKey)) {
            String value = getUserSelectedMaxlossSP().getString(userKey, "");
            if (!TextUtils.isEmpty(value)) {
                return Double.valueOf(value).equals(trader.getMaxLoss());
            }
        }
        return false;
    }

    public void setAndUpdateStockTraders(List<GoldStockTrader> futuresTraderList) {
        mGoldStockTraderList = futuresTraderList;
        // Sorts in place. futuresTraderList and mGoldStockTraderList are the same object, so both
        // loops below walk the traders in ascending loss order, and indexOf gives the same
        // position the loss dialog shows.
        Collections.sort(mGoldStockTraderList, maxlossComparator);
        boolean userRemember = false;
        for (GoldStockTrader trader : futuresTraderList) {
            if (isUserRemember(trader)) {//用户选过
                onCheckFuturesTrader(trader, true);
                curSelectedMaxlossPosition = mGoldStockTraderList.indexOf(trader);
                userRemember = true;
                break;
            }
        }
        SimpleLogger.log("setAndUpdateStockTraders-hasUserRemember", userRemember);
        // Falls back first to the trader flagged as default and then to index 0. Neither fallback
        // marks the choice as remembered. The list must be non-empty, because get(0) is reached
        // when no trader qualifies.
        if (!userRemember) {
            boolean isDefault = false;
            for (GoldStockTrader trader : futuresTraderList) {
                if (trader.isDefault()) {
                    SimpleLogger.log("setAndUpdateStockTraders-Default", trader.getMaxLoss() + ";fundype:" + trader.getFundType());
                    onCheckFuturesTrader(trader, false);
                    curSelectedMaxlossPosition = mGoldStockTraderList.indexOf(trader);
                    isDefault = true;
                    break;
                }
                SimpleLogger.log("循环-", trader.getMaxLoss() + ";fundype:" + trader.getFundType());
            }
            if (!isDefault) {//没有默认项时使用第一项
                curSelectedMaxlossPosition = 0;
                onCheckFuturesTrader(futuresTraderList.get(curSelectedMaxlossPosition), false);
            }
        }
    }

    /**
     * Order matters here. curSelectedTrader must be set before checkDefaultMaxProfit, which reads
     * it through readMaxProfit. That call sets the profit button's enabled state, and
     * updateTradeCountConfig then re-fires the radio, whose updatePayManifest checks that state.
     * The loss button text changes only for remembered or confirmed choices.
     */
    private void onCheckFuturesTrader(GoldStockTrader trader, boolean isUserRemember) {
        curSelectedTrader = trader;
        if (btMaxLoss != null && isUserRemember)
            btMaxLoss.setText(getMoneyWithProductUnit(curSelectedTrader.getFundType(), curSelectedTrader.getMaxLoss()));
        checkDefaultMaxProfit(curSelectedTrader, isUserRemember);
        updateTradeCountConfig(trader);
        if (tmpBuyPrice > 0) {
            updateStopPriceText(tmpBuyPrice);
        }

    }

    /**
     * Builds the profit dialog on first use, or when the profit count changes. Otherwise it only
     * refreshes the labels and selection. The highlighted cell starts at the trader's default
     * profit and is replaced by the remembered index, clamped to the last cell: with 4 amounts and
     * a saved index of 6, cell 3 is highlighted.
     */
    private void showMaxProfitSelectDialog(GoldStockTrader curSelectedTrader) {
        Activity activity = getActivity();
        if (activity == null || curSelectedTrader == null || curSelectedTrader.getMaxProfits() == null) {
            ToastUtil.show("获取止盈信息失败!");
            return;
        } else if (curSelectedTrader != null && curSelectedTrader.getMaxProfits().length < 0) {
            return;
        }
        SimpleLogger.log("MaxLoss:" + curSelectedTrader.getMaxLoss(), "MaxProfits:" + curSelectedTrader.getMaxProfits());
        // The cached dialog can be reused only when the new trader has the same number of amounts.
        // Its adapter holds maxProfitArray, which is rewritten in place below.
        if (maxProfitDialog == null || maxProfitArray == null || maxProfitArray.length != curSelectedTrader.getMaxProfits().length) {
            int selectedMaxProfit = readMaxProfit();
            maxProfitArray = new String[curSelectedTrader.getMaxProfits().length];
            for (int i = 0; i < curSelectedTrader.getMaxProfits().length; i++) {
                double maxProfit = curSelectedTrader.getMaxProfits()[i];
                maxProfitArray[i] = getCurrentMoneyDisplay(maxProfit);
                if (maxProfit == curSelectedTrader.getDefaultProfit()) {
                    curSelectedMaxProfitPosition = i;
                }
            }
            if (selectedMaxProfit >= 0)
                curSelectedMaxProfitPosition = Math.min(selectedMaxProfit, curSelectedTrader.getMaxProfits().length - 1);
            clickedPositionProfit = curSelectedMaxProfitPosition;

            View customLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_goldpay_configcheck, null);
            TextView tvTitle = (TextView) customLayout.findViewById(R.id.dialog_gold_hint);
            tvTitle.setText("请选择止盈金额 /手");
            GridView listView = (GridView) customLayout.findViewById(R.id.dialog_golod_gv);
            maxProfitAdapter = new CheckableTextAdapter(getActivity(), maxProfitArray, curSelectedMaxProfitPosition);
            listView.setAdapter(maxProfitAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    maxProfitAdapter.setSelectedPosition(position);
                    clickedPositionProfit = position;
                }
            });
            // The listener keeps its own trader reference. The dialog outlives a single trader, so
            // the else branch points it at the current one each time.
            maxProfitConfirmListener = new MaxProfitConfirmListener();//后面内部要用
            maxProfitConfirmListener.setTrader(curSelectedTrader);
            maxProfitDialog = createMyDialog(customLayout)
                    .setPositiveButton(R.string.positive, maxProfitConfirmListener)
                    .create();
        } else if (maxProfitArray != null) {
            for (int i = 0; i < maxProfitArray.length; i++) {
                double maxProfit = curSelectedTrader.getMaxProfits()[i];
                maxProfitArray[i] = getCurrentMoneyDisplay(maxProfit);
                if (maxProfit == curSelectedTrader.getDefaultProfit()) {
                    curSelectedMaxProfitPosition = i;
                }
            }
            int selected = readMaxProfit();
            if (selected >= 0)
                curSelectedMaxProfitPosition = Math.min(selected, curSelectedTrader.getMaxProfits().length - 1);
            clickedPositionProfit = curSelectedMaxProfitPosition;
            maxProfitAdapter.setSelectedPosition(curSelectedMaxProfitPosition);
            if (maxProfitConfirmListener != null)
                maxProfitConfirmListener.setTrader(curSelectedTrader);
        }
        maxProfitDialog.show();
    }

    /**
     * Commits the tapped profit cell. It saves the index, reads the amount from the trader it was
     * last given, updates the button text and recomputes the stop prices when a buy price is
     * known.
     */
    class MaxProfitConfirmListener implements DialogInterface.OnClickListener {
        GoldStockTrader trader;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            curSelectedMaxProfitPosition = clickedPositionProfit;
            saveMaxProfit(curSelectedMaxProfitPosition);
            curSelectedMaxProfit = trader.getMaxProfits()[curSelectedMaxProfitPosition];
            SimpleLogger.log("选中的止盈：", curSelectedMaxProfit);
            if (btMaxProfit != null)
                btMaxProfit.setText(getMoneyWithProductUnit(trader.getFundType(), curSelectedMaxProfit));
            if (tmpBuyPrice > 0) {
                updateStopPriceText(tmpBuyPrice);
            }
        }

        public void setTrader(GoldStockTrader trader) {
            this.trader = trader;
        }
    }

    /**
     * Built once from the list passed on the first call. Later calls keep those labels and the
     * captured list, and only reset the highlight to the committed position. A confirmed choice is
     * passed with remembered=true, which saves the loss and enables the profit button.
     */
    private void showMaxlossSelectDialog(final List<GoldStockTrader> futuresTraders) {
        Activity activity = getActivity();
        if (activity == null || futuresTraders == null) {
            ToastUtil.show("获取止损信息失败!");
            return;
        }
        if (maxlossDialog == null) {
            String[] maxloss = new String[futuresTraders.size()];
            for (int i = 0; i < futuresTraders.size(); i++) {
                maxloss[i] = getCurrentMoneyDisplay(futuresTraders.get(i).getMaxLoss());
            }

            View customLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_goldpay_configcheck, null);
            TextView tvTitle = (TextView) customLayout.findViewById(R.id.dialog_gold_hint);
            tvTitle.setText("请选择止损金额 /手");
            GridView listView = (GridView) customLayout.findViewById(R.id.dialog_golod_gv);
            maxlossAdapter = new CheckableTextAdapter(getActivity(), maxloss, curSelectedMaxlossPosition);
            clickedPositionLoss = curSelectedMaxlossPosition;
            listView.setAdapter(maxlossAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    maxlossAdapter.setSelectedPosition(position);
                    clickedPositionLoss = position;
                }
            });
            maxlossDialog = createMyDialog(customLayout)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            curSelectedMaxlossPosition = clickedPositionLoss;
                            SimpleLogger.log("SelectedItemPosition", curSelectedMaxlossPosition);
                            onCheckFuturesTrader(futuresTraders.get(curSelectedMaxlossPosition), true);
                            Log.e("click", "onClick: " + curSelectedMaxlossPosition);
                        }
                    }).create();
        } else {
            clickedPositionLoss = curSelectedMaxlossPosition;
            maxlossAdapter.setSelectedPosition(curSelectedMaxlossPosition);
        }
        maxlossDialog.show();
    }

    /**
     * Common styling for both selection dialogs. Callers add the positive button and create the
     * dialog.
     */
    private MessageDialog.Builder createMyDialog(View customLayout) {
        return new MessageDialog.Builder(getActivity())
                .setView(customLayout)
                .setBackground(R.drawable.round_corner_black_shape5)
                .setButtonBackground(R.drawable.wu_gray_button_selector_radio3)
                .setButtonTextColor(R.color.color_text_1);
    }

    /**
     * Both getters call getActivity() without a null check. Callers check getActivity() first,
     * except saveQuickBuyStopLoss.
     */
    public SharedPreferences getUserSelectedMaxlossSP() {
        return getActivity().getSharedPreferences(MAX_LOSS, Context.MODE_PRIVATE);
    }

    public SharedPreferences getUserSelectedMaxProfitSP() {
        return getActivity().getSharedPreferences(MAX_PROFIT, Context.MODE_PRIVATE);
    }

    /**
     * 更新当前是否有券可用的描述
     */
    public void updateCoupon() {
        if (mCouponList == null || getActivity() == null) return;
        // In the quick-buy settings activity the box is labelled "自动抵扣" rather than showing a
        // count. The coupon row is shown only when the product's lobby type is 1; otherwise the
        // box is also unchecked.
        if (getActivity() instanceof QuickBuySettingActivity) {
            if (cbCoupon != null) {
                cbCoupon.setText("自动抵扣");
            }
            rlCouponContainer.setVisibility(View.VISIBLE);
            if (mProduct.getLobbyType() != 1) {
                cbCoupon.setChecked(false);
                rlCouponContainer.setVisibility(View.GONE);
            }
        } else if (mCouponList.isEmpty()) {
            rlCouponContainer.setVisibility(View.GONE);
        } else {
            rlCouponContainer.setVisibility(View.VISIBLE);
            // At most one coupon is used per lot: 5 coupons with a count of 2 use 2.
            // mCouponsAmount is recalculated only in this branch.
            int size = mCouponList.size() > mTradeCount ? mTradeCount : mCouponList.size();
            mCouponsAmount = getCouponsAmount(mCouponList, size);
            String moneyUnit = mGoldStockTrader != null ? getMoneyUnit(true) : getMoneyUnit(true);
            if (cbCoupon != null) {
                if (cbCoupon.isChecked()) {
                    cbCoupon.setText("使用" + size + "张" + " (" + moneyUnit + "-" + mCouponsAmount + ")");
                } else {
                    cbCoupon.setText("未使用");
                }
            }
        }
    }

    /**
     * Checking a different radio and then the original one makes the RadioGroup report a change,
     * so the listener runs updatePayManifest even though the selection ends where it began. With
     * buttons A (checked) and B, it checks B, then A.
     */
    private void updateTradeCountChecked() {
        if (rgTradeCountConfig != null && !radioButtons.isEmpty()) {
            int id = rgTradeCountConfig.getCheckedRadioButtonId();
            // 激发checked变化回调，重新布局
            for (RadioButton radioButton : radioButtons) {
                if (radioButton.getId() != id) {
                    rgTradeCountConfig.check(radioButton.getId());
                    break;
                }
            }
            rgTradeCountConfig.check(id);
        }
    }

    /**
     * 获取可用券总金额
     *
     * @param coupons
     * @param count   使用的券张数
     * @return
     */
    private double getCouponsAmount(List<Coupon> coupons, int count) {
        // Sums the first count coupons with BigDecimal addition to avoid drift from adding
        // doubles. count must not exceed the list size. The result is 0 when no trader is set.
        double amount = 0;
        if (mGoldStockTrader != null && coupons != null) {
            for (int i = 0; i < count; i++) {
                amount = BigDecimalUtil.add(coupons.get(i).getAmount(), amount).doubleValue();
            }
        }
        return amount;
    }

    private void updatePayManifest(int index) {
        // Nothing is shown until the profit button is enabled, which means the stop loss was
        // remembered or confirmed. Example: cash fund 100 and counter fee 8 at 3 lots give a
        // margin of 300 and a fee of 24. Coupons worth 20 at rate 2 reduce the fee to 24 − 10 =
        // 14.
        if (!isStopProfitButtonEnabled() || mGoldStockTrader == null || mGoldStockTrader.getTraderCount() == null)
            return;
        int traderCount = mGoldStockTrader.getTraderCount()[index];
        double realEarnestFunds = 0;//保证金
        if (mGoldStockTrader.getCashFund() != null) {
            realEarnestFunds = BigDecimalUtil.multiply(mGoldStockTrader.getCashFund(), traderCount).doubleValue();
            tvEarnestFunds.setText(getCurrentMoneyDisplay(realEarnestFunds));
        }
        double originServiceCharge = 0;//未减抵扣前的服务费
        double realServiceCharge = 0;
        if (mGoldStockTrader.getCounterFee() != null) {
            originServiceCharge = BigDecimalUtil.multiply(mGoldStockTrader.getCounterFee(), traderCount).doubleValue();
            tvRealServiceCharge.setText(getCurrentMoneyDisplay(originServiceCharge));
        }
        boolean isUseCoupon = false;
        updateCoupon();
        // The coupon total is divided by the trader's rate before it is subtracted from the fee.
        // The reduced fee is displayed only when the box is checked and the total is above 0.
        realServiceCharge = BigDecimalUtil.subtract(originServiceCharge, mCouponsAmount / mGoldStockTrader.getRate()).doubleValue();
        if (cbCoupon.isChecked() && mCouponsAmount > 0) {
            isUseCoupon = true;
            tvPreferentialTag.setVisibility(View.VISIBLE);
            tvRealServiceCharge.setText(getCurrentMoneyDisplay(realServiceCharge));
            getView().findViewById(R.id.should_service_charge_ll).setVisibility(View.VISIBLE);
            tvOriginServiceCharge.setText(getCurrentMoneyDisplay(originServiceCharge));
        } else {
            tvPreferentialTag.setVisibility(View.GONE);
            getView().findViewById(R.id.should_service_charge_ll).setVisibility(View.GONE);
            tvOriginServiceCharge.setText("");
        }
        //如果是外汇的，需要同时显示实时外汇
        if (mProduct != null && Double.valueOf(mProduct.getCurrencyRate()) != 1) {
            // Amounts are multiplied by the trader's rate to give the ￥ figure shown first, with
            // the original-currency amount in parentheses. The coupon-reduced fee is used only
            // when the deduction applies.
            double realEarnestFundsRmb = BigDecimalUtil.multiply(realEarnestFunds, mGoldStockTrader.getRate()).doubleValue();
            double realServiceChargeRmb;
            if (isUseCoupon) {
                realServiceChargeRmb = BigDecimalUtil.multiply(realServiceCharge, mGoldStockTrader.getRate()).doubleValue();
            } else {
                realServiceChargeRmb = BigDecimalUtil.multiply(originServiceCharge, mGoldStockTrader.getRate()).doubleValue();
            }
            tvEarnestFunds.setText(getForexMoneyDisplay(realEarnestFunds, realEarnestFundsRmb));
            tvRealServiceCharge.setText(getForexMoneyDisplay(isUseCoupon ? realServiceCharge : originServiceCharge, realServiceChargeRmb));
            mExchangeRateRmbBlock.setVisibility(View.VISIBLE);
            mTvExchangeRateRmbTip.setText(TextUtil.getFormattedString(getActivity(), R.string.exchange_rate_rmb, mProduct.getCurrencyUnit()));
            mExchangeRateRmb.setText(TextUtil.getFormattedString(getActivity(), R.string.foreign_currency_to_rmb, mProduct.getCurrencyUnit(), FinancialUtil.formatPrice(mGoldStockTrader.getRate())));
        }
    }

    private String getCurrentMoneyDisplay(double money) {
        // Returns an empty string when no trader is set, which leaves the dialog cells blank.
        if (mGoldStockTrader != null) {
            return getFormattedMoneyWithUnit(mGoldStockTrader.getFundType(), money);
        }
        return "";
    }

    private SpannableString getForexMoneyDisplay(double money, double moneyRmb) {
        // Fund types 0 and 1 build the same scaled span: the ￥ amount followed by the original
        // amount at 0.85 size in the secondary text colour. Any other fund type, or no trader,
        // gives "￥--".
        SpannableString spannableString;
        spannableString = new SpannableString("￥--");

        if (mGoldStockTrader != null) {
            int fundType = mGoldStockTrader.getFundType();
            if (fundType == 0) {
                String strRmb = getFormattedMoneyWithUnit(fundType, moneyRmb, true) + "  ";
                String str = "(" + getFormattedMoneyWithUnit(fundType, money) + ")";
                spannableString = TextUtil.buildScaledSpan(strRmb, 0.85f, getResources().getColor(R.color.color_text_2), str);

            } else if (fundType == 1) {
                String strRmb = getFormattedMoneyWithUnit(fundType, moneyRmb, true) + "  ";
                String str = "(" + getFormattedMoneyWithUnit(fundType, money) + ")";
                spannableString = TextUtil.buildScaledSpan(strRmb, 0.85f, getResources().getColor(R.color.color_text_2), str);
            }

        }
        return spannableString;
    }

    /**
     * Uses the fragment's fundType, because no trader is known yet. setTextAvoidNull lets it run
     * from setFuturesType before the views exist.
     */
    private void initPayManifest() {
        String defaultValue = getFormattedMoneyWithUnitWhenInit(fundType, 0, false);
        setTextAvoidNull(tvEarnestFunds, defaultValue);
        setTextAvoidNull(tvRealServiceCharge, defaultValue);
    }

    /**
     * Hides the divider before and the divider after the checked radio, and shows the rest. With
     * index 1 checked, dividers 1 and 2 are hidden.
     */
    private void updateDivider(int checkedIndex) {
        for (int i = 0; i < dividers.size(); i++) {
            if (i != checkedIndex && i != checkedIndex + 1) {
                dividers.get(i).setVisibility(View.VISIBLE);
            } else {
                dividers.get(i).setVisibility(View.GONE);
            }
        }
    }

    private void setTextAvoidNull(TextView textView, String text) {
        if (textView == null || text == null) {
            return;
        }
        textView.setText(text);
    }

    private String getFormattedMoneyWithUnit(int fundType, double money) {
        return getFormattedMoneyWithUnit(fundType, money, false);
    }

    // fundType 0 为资金，1 为积分
    private String getFormattedMoneyWithUnitWhenInit(int fundType, double money, boolean isRmbOnly) {
        // A zero or negative amount shows the strike_through string resource, or "--" when
        // detached. An amount of 1 with fund type 0 gives the unit, a space, then formatAmount(1).
        // Fund types other than 0 and 1 give "".
        String str;
        Activity activity = getActivity();
        if (activity != null) {
            str = getText(R.string.strike_through).toString();
        } else {
            str = "--";
        }
        String myCurrencyUnit = getMoneyUnit(isRmbOnly) + " ";
        if (fundType == 0) {
            return myCurrencyUnit + (money > 0 ? FinancialUtil.formatAmount(money) : str);
        }
        if (fundType == 1)
            return myCurrencyUnit + (money > 0 ? FinancialUtil.formatScore(money) + "积分" : str);
        return "";
    }

    private String getFormattedMoneyWithUnit(int fundType, double money, boolean isRmbOnly) {
        String str = "";
        Activity activity = getActivity();
        if (activity != null) {
            str = getText(R.string.strike_through).toString();
        }
        // Unlike the init variant, a zero or negative amount shows as "0" here.
        String myCurrencyUnit = getMoneyUnit(isRmbOnly) + " ";
        if (fundType == 0) {
            return myCurrencyUnit + (money > 0 ? FinancialUtil.formatAmount(money) : "0");
        }
        if (fundType == 1)
            return myCurrencyUnit + (money > 0 ? FinancialUtil.formatScore(money) + "积分" : "0");
        return "";
    }

    private String getMoneyUnit(boolean isRmbOnly) {
        // The first matching rule wins: the RMB flag gives "￥"; otherwise the product's currency
        // sign; with no product, futuresType 1002 gives "$", 1101 gives "HK$" and anything else
        // gives "￥".
        String myCurrencyUnit = "";
        if (isRmbOnly) {
            myCurrencyUnit = "￥";
        } else if (mProduct != null) {
            myCurrencyUnit = mProduct.getCurrencySign();
        } else if (futuresType != 1002) {
            if (futuresType == 1101) {
                myCurrencyUnit = "HK$";
            } else {
                myCurrencyUnit = "￥";
            }
        } else {
            myCurrencyUnit = "$";
        }
        return myCurrencyUnit;
    }

    public boolean isStopProfitButtonEnabled() {
        // The enabled state of the profit button is what this class uses to mean "stop loss
        // confirmed". It gates getSelectedStopProfit, getMultipleStopProfit and updatePayManifest.
        return btMaxProfit != null ? btMaxProfit.isEnabled() : false;
    }

    public boolean isCouponChecked() {
        return cbCoupon != null ? cbCoupon.isChecked() : false;
    }

    /**
     * 更新交易参数
     *
     * @param futuresTrader
     */
    public void updateTradeCountConfig(GoldStockTrader futuresTrader) {
        // The trader must be set before relabelling, and the radio check is re-fired afterwards so
        // that the summary uses the new trader's fund and fee figures.
        mGoldStockTrader = futuresTrader;
        updateTradeCountConfig();
        updateTradeCountChecked();
    }

    private String getMoneyWithProductUnit(int fundType, double money) {
        return getFormattedMoneyWithUnit(fundType, money) + "/手";
    }

    private void updateTradeCountConfig() {
        // A single lot count shows the plain text view instead of the radios. Otherwise buttons
        // past the count array are struck through and disabled. Each positive count is saved as a
        // key mapping to its radio id, so counts {1, 5, 10} write keys "1", "5" and "10";
        // setQuickBuyData reads these keys.
        if (radioButtons.isEmpty() || mGoldStockTrader == null || mGoldStockTrader.getTraderCount() == null)
            return;
        int[] tradeCounts = mGoldStockTrader.getTraderCount();
        if (tradeCounts.length == 1) {
            tvTradeCount1.setVisibility(View.VISIBLE);
            rgTradeCountConfig.setVisibility(View.GONE);
        } else if (getTradeCountSP() != null) {
            tvTradeCount1.setVisibility(View.GONE);
            rgTradeCountConfig.setVisibility(View.VISIBLE);
            SharedPreferences.Editor edit = getTradeCountSP().edit();
            for (int i = 0; i < radioButtons.size(); i++) {
                if (i < tradeCounts.length) {
                    radioButtons.get(i).setText(tradeCounts[i] + "手");
                    radioButtons.get(i).setPaintFlags(radioButtons.get(i).getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    radioButtons.get(i).setEnabled(!isReadOnly);
                    if (tradeCounts[i] > 0) {
                        edit.putInt(String.valueOf(tradeCounts[i]), radioButtons.get(i).getId());
                    }
                } else {
                    radioButtons.get(i).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    radioButtons.get(i).getPaint().setAntiAlias(true);
                    radioButtons.get(i).setEnabled(false);
                }
            }
            edit.commit();
        }
    }

    public SharedPreferences getTradeCountSP() {
        return getActivity() == null ? null : getActivity().getSharedPreferences(TRADE_COUNT, Context.MODE_PRIVATE);
    }

    public GoldStockTrader getCurGoldStockTrader() {
        return mGoldStockTrader;
    }

    private void setFundType(int fundType) {
        this.fundType = fundType;
    }

    /**
     * The product must be non-null, because its commodity id becomes the futures type at once.
     */
    public void setProduct(Product product) {
        mProduct = product;
        setFuturesType(mProduct.getCommodityId());
    }

    private void setFuturesType(int futuresType) {
        this.futuresType = futuresType;
        initPayManifest();
        // Coupons are fetched only for fund type 0. That is why newInstance sets the fund type
        // before the product.
        if (fundType == 0) {
            fetchCoupons();
        }
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setQuickBuyData(FuturesPayOrderData quickBuyData) {
        // Checks the radio whose id was saved for the quick-buy count, falling back to rb_count_1
        // when that count was never saved. rgTradeCountConfig is used without a null check, so the
        // view must already exist.
        mQuickBuyData = quickBuyData;
        if (getTradeCountSP() != null) {
            int id = getTradeCountSP().getInt(String.valueOf(mQuickBuyData.getCount()), R.id.rb_count_1);
            rgTradeCountConfig.check(id);
        }
        Logger.e("setQuickBuyData-tradecount:" + R.id.rb_count_1, "" + rgTradeCountConfig.getCheckedRadioButtonId());
    }

    public void saveQuickBuyStopLoss() {
        // Writes the ':' key that isQuickBuyStopLoss reads back. Nothing is stored when the user
        // secret is empty or no trader is selected.
        String userSecret = UserSession.getInstance().getUserSecret();
        if (!TextUtils.isEmpty(userSecret) && curSelectedTrader != null) {
            String userKey = userSecret + ":" + futuresType;
            getUserSelectedMaxlossSP().edit().putString(userKey, String.valueOf(curSelectedTrader.getMaxLoss())).commit();
        }
    }

    public double getSelectedStopLoss() {
        return curSelectedTrader != null ? curSelectedTrader.getMaxLoss() : -1;
    }

    public double getSelectedStopProfit() {
        // Returns -1 while the stop loss is unconfirmed, even though curSelectedMaxProfit may
        // already hold a default amount.
        return isStopProfitButtonEnabled() ? curSelectedMaxProfit : -1;
    }

    public int getCurrentTradeCount() {
        // Returns the count set by the radio listener. Only when the field holds -1 does it scan
        // for the checked radio and read its count from the trader.
        if (mTradeCount != -1) {
            return mTradeCount;
        }
        if (mGoldStockTrader != null && mGoldStockTrader.getTraderCount() != null) {
            for (int i = 0; i < radioButtons.size(); i++) {
                if (radioButtons.get(i).isChecked()) {
                    return mGoldStockTrader.getTraderCount()[i];
                }
            }
        }
        return mTradeCount;
    }

    /**
     * @param readOnly
     */
    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;

        if (getView() != null) {
            Logger.log("是否只读：" + isReadOnly, rgTradeCountConfig.getCheckedRadioButtonId());
            if (rgTradeCountConfig != null && radioButtons != null) {
                for (RadioButton radioButton : radioButtons) {
                    radioButton.setEnabled(!isReadOnly);
                    if (radioButton.getId() == rgTradeCountConfig.getCheckedRadioButtonId()) {
                        //只读时需要自己切换选中项的背景
                        int background = isReadOnly ? R.drawable.small_round_corner_disable_shape : R.drawable.gold_trade_count_selector;
                        SimpleLogger.log("当前选中的：" + radioButton.getText(), "isReadOnly:" + isReadOnly);
                        radioButton.setBackgroundResource(background);
                    }
                }
            }

            if (btMaxLoss != null)
                btMaxLoss.setEnabled(!isReadOnly);
            if (btMaxProfit != null)
                btMaxProfit.setEnabled(!isReadOnly);
            if (mQuickBuyData != null) {
                // In quick-buy mode the coupon box is restored from the stored order choice before
                // its enabled state is set.
                cbCoupon.setChecked(mQuickBuyData.isUseCoupon());
            }
            cbCoupon.setEnabled(isReadOnly ? false : true);
        }
    }

    private void fetchCoupons() {
        // Non-positive futures types skip the request. On failure mCouponList stays null, so
        // updateCoupon returns early and the coupon row keeps its layout state.
        if (futuresType > 0) {
            new CouponFetcher(futuresType).fetch(new RequestListener<Response<List<Coupon>>>() {
                @Override
                public void onRequestStart(Request<Response<List<Coupon>>> request) {
                }

                @Override
                public void onRequestSuccess(Response<List<Coupon>> response) {
                    // After the list arrives, re-firing the radio makes updatePayManifest call
                    // updateCoupon with the new list.
                    mCouponList = response.getData();
                    updateTradeCountChecked();
                }

                @Override
                public void onRequestFailure(VolleyError volleyError) {
                }
            });
        }
    }

    private void updateStopLossPriceText(double stopLoss) {
        // Converts an amount into a price distance by dividing by the per-price multiple. With a
        // loss of 500 and a multiple of 100, it shows a price of 5.
        if (getView() != null && getMultipleStopLoss() > 0) {
            double stopPrice = stopLoss / getMultipleStopLoss();
            ((TextView) getView().findViewById(R.id.tv_stop_loss_price)).setText("(价格" + FinancialUtil.formatPrice(stopPrice, mProduct) + ")");
        }
    }

    private void updateStopProfitPriceText(double stopProfit) {
        if (getView() != null && getMultipleStopProfit() > 0) {
            double stopPrice = stopProfit / getMultipleStopProfit();
            ((TextView) getView().findViewById(R.id.tv_stop_profit_price)).setText("(价格" + FinancialUtil.formatPrice(stopPrice, mProduct) + ")");
        }
    }

    /**
     * Caches the price so that later choices can refresh it. A negative multiple means that side
     * is unset and its text is left as is. Example: buy at 100, max loss 500, profit 800, multiple
     * 100: stop loss 95 and stop profit 108; a sell gives 105 and 92.
     */
    public void updateStopPriceText(double buyPrice) {
        this.tmpBuyPrice = buyPrice;
        if (getView() == null) return;
        if (getMultipleStopLoss() >= 0) {
            double stopPrice = getMultipleStopLossPrice(buyPrice);
            ((TextView) getView().findViewById(R.id.tv_stop_loss_price)).setText("(价格" + FinancialUtil.formatPrice(stopPrice, mProduct) + ")");
        }
        if (getMultipleStopProfit() >= 0) {
            double stopPrice = getMultipleStopProfitPrice(buyPrice);
            ((TextView) getView().findViewById(R.id.tv_stop_profit_price)).setText("(价格" + FinancialUtil.formatPrice(stopPrice, mProduct) + ")");
        }
    }

    // tradeType 0 为买入，1 为卖出
    private double getMultipleStopProfitPrice(double buyPrice) {
        // Trade types other than 0 and 1 give -1.
        double stopPrice = -1;
        if (tradeType == 0) {
            stopPrice = BigDecimalUtil.add(buyPrice, getMultipleStopProfit()).doubleValue();
        } else if (tradeType == 1) {
            stopPrice = BigDecimalUtil.subtract(buyPrice, getMultipleStopProfit()).doubleValue();
        }
        return stopPrice;
    }

    private double getMultipleStopLossPrice(double buyPrice) {
        double stopPrice = -1;
        if (tradeType == 0) {
            stopPrice = BigDecimalUtil.subtract(buyPrice, getMultipleStopLoss()).doubleValue();
        } else if (tradeType == 1) {
            stopPrice = BigDecimalUtil.add(buyPrice, getMultipleStopLoss()).doubleValue();
        }
        return stopPrice;
    }

    public double getMultipleStopProfit() {
        // Profit per lot divided by the product multiple: 800 with a multiple of 100 gives 8.
        // Returns -1 while the stop loss is unconfirmed.
        return curSelectedMaxProfit >= 0 && isStopProfitButtonEnabled() ? curSelectedMaxProfit / mProduct.getMultiple() : -1;
    }

    public double getMultipleStopLoss() {
        // Treated as unset while the loss button still shows text containing "请选择".
        // onCheckFuturesTrader replaces that text only for remembered or confirmed traders, so a
        // default trader gives -1 here.
        return curSelectedTrader != null && btMaxLoss != null && !btMaxLoss.getText().toString().contains("请选择") ? curSelectedTrader.getMaxLoss() / mProduct.getMultiple() : -1;
    }
}
