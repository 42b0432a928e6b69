/*
 * Builds the form for opening a commodity position. It reads the trade type, product, direction
 * and an optional quote from its arguments, inflates the form in onViewCreated and wraps its
 * widgets in PayConfigViews. Edits to the count or the limit price flow through getCurrentPrice
 * into the margin, fee and payment texts. The stop-profit and stop-loss check boxes enable their
 * inputs and prefill them from the current price. The host pushes quotes, contract info and
 * maximum quantities through the public setters, which touch the views only after they exist and
 * while the fragment is visible, and reads the order back through getCurrentPrice, getCount and
 * the two stop-price getters, which return -1 when there is nothing to report.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.factory.FiveLevelQuotaFactory;
import com.talrivex.magnifier.factory.NumberFormatter;
import com.talrivex.magnifier.factory.ProductFormatter;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.Fund;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.ComputeUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.widget.NumberEditText;

/**
 * 开仓配置 Fragment
 */
public class CommodityPayConfigFragment extends Fragment {
    /**
     * 交易类型 key
     */
    public static final String TRADE_TYPE_KEY = "KEY_TRADE_TYPE";
    /**
     * 默认填入的最大交易手数
     */
    public static final int MAX_ALLOW_COUNT = 100;
    // 保证金率默认为 10%
    private static final double RATIO = 0.1;

    /**
     * Reads the arguments written by newInstance. It must run before onViewCreated because
     * PayConfigViews branches on tradeType and getQuotaPrice branches on orientation. The -1
     * orientation default only applies when the fragment is built without newInstance, which
     * always stores an int.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tradeType = getArguments().getInt(TRADE_TYPE_KEY);
        product = (Product) getArguments().getSerializable("product_product");
        orientation = getArguments().getInt("ORIENTATION", -1);
        quotaData = (FuturesQuotaData) getArguments().getSerializable("QUOTA_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commodity_pay_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must exist before applyQuotaPrice runs, because it and every refresh method
        // return early while views is null.
        views = new PayConfigViews(view, product);
        // Prefills the limit price from the quote so the form starts with a usable price; with an
        // unknown orientation the field receives -1.
        if (quotaData != null) {
            applyQuotaPrice(quotaData);
        }
        views.countInput.setOnValueChangeListener(new NumberEditText.OnValueChangeListener() {
            @Override
            public void onValueChanged(double value) {
                // Recomputes the amounts with the price from getCurrentPrice, which is the typed
                // limit price for tradeType 0 or the quote for tradeType 1; the int cast drops any
                // fractional part of the count.
                final double price = getCurrentPrice();
                final int count = (int) value;
                updateAmountViews(price, count);
            }
        });
        //设置指价的变化监听
        views.limitPriceInput.setOnValueChangeListener(new NumberEditText.OnValueChangeListener() {
            @Override
            public void onValueChanged(double value) {
                onPriceChanged(value);
            }
        });
        // Both stop pairs share one binder, and the listeners inside tell them apart by view id,
        // so the layout ids must match the switch cases.
        bindStopControls(views.stopProfitBox, views.stopProfitInput);
        bindStopControls(views.stopLossBox, views.stopLossInput);
    }

    /**
     * 更新所有与指价相关的ui
     *
     * @param price 当前价格
     */
    private void onPriceChanged(double price) {
        // Runs the contract refresh, the price-related refresh and the amount texts in that order,
        // using the count currently in the count input.
        refreshCommodityInfo(commodityInfo, price);
        refreshPriceRelated(price);
        updateAmountViews(price, views.getAllowCount());
    }

    /**
     * 绑定止损盈输入框和开关
     *
     * @param checkbox 止损盈开关
     * @param input    止损盈输入框
     */
    private void bindStopControls(final CheckBox checkbox, final NumberEditText input) {
        //设置止损盈的文字变化监听
        input.setOnValueChangeListener(new NumberEditText.OnValueChangeListener() {
            @Override
            public void onValueChanged(double value) {
                switch (input.getId()) {
                    case R.id.zet_stop_profit:

                        break;
                    case R.id.zet_stop_loss:

                        break;
                    default:
                }
            }
        });
        //设置止损盈的确认监听
        input.setOnValueConfirmListener(new NumberEditText.OnValueConfirmListener() {
            @Override
            public void onValueConfirmed(double value) {
                // Confirming a positive stop price turns its switch on, and confirming zero or
                // less turns it off, which in turn disables the input through the check box
                // listener below.
                switch (input.getId()) {
                    case R.id.zet_stop_profit:
                        views.stopProfitBox.setChecked(value > 0.0d);
                        break;
                    case R.id.zet_stop_loss:
                        views.stopLossBox.setChecked(value > 0.0d);
                        break;
                    default:
                }
            }
        });
        //设置止损盈开关的状态改变监听
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking either switch also checks the other one and unchecking either unchecks
                // both, so stop profit and stop loss toggle together. The mirrored setChecked call
                // does not recurse because a CompoundButton only notifies its listener when its
                // state actually changes.
                switch (buttonView.getId()) {
                    case R.id.cb_stop_profit:
                        views.setRiseVisible(isChecked);
                        views.stopLossBox.setChecked(isChecked);
                        break;
                    case R.id.cb_stop_loss:
                        views.setReduceVisible(isChecked);
                        views.stopProfitBox.setChecked(isChecked);
                        break;
                    default:
                }
                // An enabled input that is still empty is prefilled with the normalized current
                // price: for orientation 1 only the stop-loss input, for orientation 0 only the
                // stop-profit input; every other case stays empty.
                if (isChecked) {
                    input.enableInput();
                    //如果价格未输入, 则使用当前价作为默认值
                    if (input.isValueEmpty()) {
                        double currentPrice = ComputeUtil.normalizePrice(getCurrentPrice());
                        if (orientation == 1) {
                            if (buttonView.getId() == R.id.cb_stop_profit) {
                            } else if (buttonView.getId() == R.id.cb_stop_loss) {
                                input.setCurrentValue(currentPrice);
                            }
                        } else if (orientation == 0) {
                            if (buttonView.getId() == R.id.cb_stop_profit) {
                                input.setCurrentValue(currentPrice);

                            } else if (buttonView.getId() == R.id.cb_stop_loss) {
                            }
                        }
                    }
                } else {
                    input.disableInput();
                }
            }
        });
    }

    /**
     * 刷新指定价格对应的合约数据
     *
     * @param info  合约信息
     * @param price 指定报价
     */
    private void refreshCommodityInfo(CommodityInfo info, double price) {
        if (views == null || info == null) {
            return;
        }
    }

    /**
     * 创建一个 fragment 实例
     *
     * @param productBundle Bundle
     * @param tradeType     交易类型
     * @return {@link CommodityPayConfigFragment}
     */
    public static CommodityPayConfigFragment newInstance(Bundle productBundle, int tradeType) {
        // Copies only the product, orientation and quote keys from the caller's bundle. A missing
        // ORIENTATION is stored as 0 because Bundle.getInt defaults to 0, which selects the ask
        // price and the maximum buy quantity.
        Bundle args = new Bundle();
        args.putInt(TRADE_TYPE_KEY, tradeType);
        args.putSerializable("product_product", productBundle.getSerializable("product_product"));
        args.putInt("ORIENTATION", productBundle.getInt("ORIENTATION"));
        args.putSerializable("QUOTA_DATA", productBundle.getSerializable("QUOTA_DATA"));

        CommodityPayConfigFragment fragment = new CommodityPayConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * 刷新和价格相关的值
     *
     * @param price 当前价格
     */
    private void refreshPriceRelated(double price) {
        if (views == null) {
            return;
        }
    }

    /**
     * 将行情数据中的价格设置到指价输入框和关联的视图中
     *
     * @param data 期货用户行情数据
     */
    private void applyQuotaPrice(FuturesQuotaData data) {
        if (views != null && data != null) {
            // A quote with no price for the current direction puts -1 into the limit input.
            views.limitPriceInput.setCurrentValue(getQuotaPrice(data));
        }
    }

    /**
     * 根据交易方向获取行情中对应方向的价格
     *
     * @param data 期货用户行情数据
     * @return 价格, 若无法获取到价格, 则返回 -1
     */
    private double getQuotaPrice(FuturesQuotaData data) {
        // Orientation 0 takes the first-level ask price and orientation 1 the first-level bid
        // price; e.g. ask 3501 and bid 3500 give 3501 for orientation 0. A null price or any other
        // orientation falls through to -1.
        if (orientation == 0) {
            if (data.getAskPrice1() != null) {
                return data.getAskPrice1();
            }
        } else if (orientation == 1) {
            if (data.getBidPrice1() != null) {
                return data.getBidPrice1();
            }
        }
        return -1.0d;
    }

    /**
     * 根据合约信息更新最大交易量相关
     *
     * @param info 合约信息
     */
    private void updateMaxQuantity(CommodityInfo info) {
        if (views != null && info != null) {
            // Caches the maximum in maxQuantity, the same field setMaxQuantity writes, before
            // limiting the count input.
            maxQuantity = calcMaxQuantity(info);
            updateAllowCount(maxQuantity);
        }
    }

    /**
     * 更新金额相关视图
     *
     * @param price 价格
     * @param count 交易手数
     */
    private void updateAmountViews(double price, int count) {
        // All three texts use the same price and count, so the shown payment always equals the
        // shown margin plus the shown fee.
        if (views != null) {
            //保证金
            views.setFormattedText(views.earnestFundsText,
                    computeRatioAmount(price, count));
            //手续费
            views.setFormattedText(views.feeText,
                    computeFeeAmount(price, count));
            //支出
            views.setFormattedText(views.payAmountText,
                    computePayAmount(price, count));
        }
    }

    /**
     * 根据合约信息更新指价输入框的最大/最小合法值
     *
     * @param info 合约信息
     */
    private void updatePriceLimits(CommodityInfo info) {
        if (views != null && info != null) {
            // Bounds the limit price by the contract's down-stop and up-stop prices.
            views.limitPriceInput.setMinValue(info.getDownStopPrice());
            views.limitPriceInput.setMaxValue(info.getUpStopPrice());
        }
    }

    /**
     * 计算当前价格乘以数量的结果
     *
     * @param price 价格(计算时使用当前价格)
     * @param count 数量
     * @return 乘积结果
     */
    protected final double computeAmount(double price, int count) {
        // The product uses getCurrentPrice() rather than the price argument, so the amount follows
        // the limit input or the quote at call time; e.g. price 3500 and count 2 give 7000.
        return BigDecimalUtil.multiply(getCurrentPrice(), (double) count).doubleValue();
    }

    /**
     * 计算手续费
     *
     * @param price 价格
     * @param count 手数
     * @return 手续费
     */
    protected final double computeFeeAmount(double price, int count) {
        // The fee is the amount times the fee rate; an amount of 7000 gives 7000 × 0.0008 = 5.6.
        return BigDecimalUtil.multiply(computeAmount(price, count), getFeeRate()).doubleValue();
    }

    /**
     * @return 手续费率
     */
    protected final double getFeeRate() {
        // A fixed rate of 8 per 10000, that is 0.0008, computed through BigDecimal division.
        return BigDecimalUtil.divide(8.0, 10000.0d).doubleValue();
    }

    /**
     * 计算保证金
     */
    protected final double computeRatioAmount(double price, int count) {
        // The margin is the amount times RATIO; 7000 gives 700.
        return BigDecimalUtil.multiply(computeAmount(price, count), RATIO).doubleValue();
    }

    /**
     * 计算实际支付金额(保证金 + 手续费)
     *
     * @param price 价格
     * @param count 数量
     * @return 支付金额
     */
    protected final double computePayAmount(double price, int count) {
        // Payment is margin plus fee, e.g. 700 + 5.6 = 705.6 for price 3500 and count 2; each part
        // recomputes the amount on its own.
        return BigDecimalUtil.add(computeRatioAmount(price, count), computeFeeAmount(price, count)).doubleValue();
    }

    /**
     * @return 当前价格
     */
    public double getCurrentPrice() {
        // tradeType 0 reads the typed limit price and tradeType 1 uses the quote for the current
        // direction. Any other type, or a missing source, yields -1, which then flows into all the
        // amount texts.
        if (tradeType == 0) {
            if (views != null && views.limitPriceInput != null) {
                return views.limitPriceInput.getCurrentValue();
            }
        } else if (tradeType == 1) {
            if (quotaData != null) {
                return getQuotaPrice(quotaData);
            }
        }
        return -1.0d;
    }

    /**
     * @return 交易手数, 视图未创建时返回 -1
     */
    public int getCount() {
        // Returns -1 when no views exist yet; otherwise it returns the count input value truncated
        // to an int.
        return views != null ? views.getAllowCount() : -1;
    }

    /**
     * @return 止损价格
     */
    public double getStopLossPrice() {
        // Returns the typed stop-loss price only while its switch is checked and -1 otherwise, so
        // callers read -1 as no stop loss.
        if (views != null && views.stopLossBox.isChecked()) {
            return views.stopLossInput.getCurrentValue();
        }
        return -1.0d;
    }

    /**
     * @return 止盈价格
     */
    public double getStopProfitPrice() {
        // Follows the same rule as getStopLossPrice for the stop-profit side.
        if (views != null && views.stopProfitBox.isChecked()) {
            return views.stopProfitInput.getCurrentValue();
        }
        return -1.0d;
    }

    /***
     * 根据合约信息计算最大允许交易量
     * @param info 合约信息
     * @return 最大允许交易量
     */
    protected int calcMaxQuantity(CommodityInfo info) {
        // Orientation 0 uses the contract's maximum buy quantity and orientation 1 the maximum
        // sell quantity; any other value allows 0 lots.
        if (orientation == 0) {
            return info.getMaxBuyQuality();
        } else if (orientation == 1) {
            return info.getMaxSellQuality();
        }
        return 0;
    }

    public void setMaxQuantity(int maxQuantity) {

        // The value is stored even while the fragment is hidden, but the count views change only
        // while it is visible, so a hidden update shows only after a later call.
        this.maxQuantity = maxQuantity;
        if (views != null && isVisible()) {
            updateAllowCount(this.maxQuantity);
        }
    }

    /**
     * 设置用户资金数据
     *
     * @param fund 用户余额数据
     */
    public void setFund(Fund fund) {
        this.fund = fund;
    }

    /**
     * 当行情更新时, 根据设置刷新价格
     *
     * @param data 行情对象
     */
    public void setQuotaData(FuturesQuotaData data) {
        // The quote is stored even while hidden, so getCurrentPrice for tradeType 1 always uses
        // the latest quote. For tradeType 0 a quote only fills an empty limit input and leaves a
        // typed price untouched; for tradeType 1 every quote refreshes all price-related views.
        this.quotaData = data;
        if (views != null && isVisible()) {
            if (tradeType == 0) {
                //如果限价未输入, 则使用行情价格
                if (views.limitPriceInput.isValueEmpty()) {
                    applyQuotaPrice(data);
                }
            } else if (tradeType == 1) {
                onPriceChanged(getQuotaPrice(quotaData));
            }
        }
    }

    /**
     * 当合约信息更新时，刷新相关数据
     *
     * @param info 合约信息
     */
    public void onInfoUpdated(CommodityInfo info) {
        // Ignored while the views are missing or the fragment is hidden.
        if (views != null && isVisible()) {
            updateMaxQuantity(info);
        }
    }

    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * 0 and 1 select the ask or bid side and the buy or sell maximum; -1 or any other value makes
     * the quote price fall back to -1 and the maximum to 0.
     */
    protected int orientation;// 方向
    /**
     * 0 prices the order from limitPriceInput; 1 takes the price from quotaData and hides the
     * limit-price row.
     */
    protected int tradeType;
    /**
     * Stays null until onViewCreated; every UI update checks it first.
     */
    protected PayConfigViews views;
    protected int maxQuantity;
    private Fund fund;
    private CommodityInfo commodityInfo;
    protected Product product;
    protected FuturesQuotaData quotaData;

    /**
     * 交易配置对应的视图对象
     */
    class PayConfigViews {
        /**
         * 限价输入框
         */
        private NumberEditText limitPriceInput;

        /**
         * 允许交易的数量
         */
        protected TextView allowCountText;
        /**
         * 数量输入框
         */
        protected NumberEditText countInput;
        /**
         * 止盈开关
         */
        private CheckBox stopProfitBox;
        /**
         * 止盈价格输入框
         */
        private NumberEditText stopProfitInput;
        /**
         * 上涨幅百分比 title
         */
        private TextView risePercentLabel;
        /**
         * 上涨百分比
         */
        private TextView risePercentText;
        /**
         * 上涨幅百分比容器
         */
        private View risePercentContainer;
        /**
         * 止损开关
         */
        private CheckBox stopLossBox;

        /**
         * 止损价格输入框
         */
        private NumberEditText stopLossInput;
        /**
         * 下跌幅百分比 title
         */
        private TextView reducesPercentLabel;
        /**
         * 下跌百分比
         */
        private TextView reducesPercentText;
        /**
         * 下跌幅百分比容器
         */
        private View reducesPercentContainer;
        /**
         * 预付保证金
         */
        private TextView earnestFundsText;
        /**
         * 手续费
         */
        private TextView feeText;
        /**
         * 支付金额
         */
        private TextView payAmountText;
        /**
         * 数字格式化对象
         */
        private NumberFormatter formatter;

        public PayConfigViews(View root, Product product) {
            // Type 1 hides the limit-price row and type 0 shows the margin row, so this
            // constructor relies on the tradeType read in onCreate.
            if (tradeType == 1) {
                root.findViewById(R.id.limit_price_container).setVisibility(View.GONE);
            } else if (tradeType == 0) {
                root.findViewById(R.id.earnest_funds_container).setVisibility(View.VISIBLE);
            }
            limitPriceInput = (NumberEditText) root.findViewById(R.id.zet_limit_price);
            allowCountText = (TextView) root.findViewById(R.id.tv_allow_buy_count);
            countInput = (NumberEditText) root.findViewById(R.id.zet_count);
            stopProfitBox = (CheckBox) root.findViewById(R.id.cb_stop_profit);
            stopProfitInput = (NumberEditText) root.findViewById(R.id.zet_stop_profit);
            risePercentLabel = (TextView) root.findViewById(R.id.tv_rise_percent_label);
            risePercentText = (TextView) root.findViewById(R.id.tv_rise_percent);
            risePercentContainer = root.findViewById(R.id.rise_percent_container);
            stopLossBox = (CheckBox) root.findViewById(R.id.cb_stop_loss);
            stopLossInput = (NumberEditText) root.findViewById(R.id.zet_stop_loss);
            reducesPercentLabel = (TextView) root.findViewById(R.id.tv_reduces_percent_label);
            reducesPercentText = (TextView) root.findViewById(R.id.tv_reduces_percent);
            reducesPercentContainer = root.findViewById(R.id.reduces_percent_container);
            earnestFundsText = (TextView) root.findViewById(R.id.tv_earnest_funds);
            feeText = (TextView) root.findViewById(R.id.tv_fee);
            payAmountText = (TextView) root.findViewById(R.id.tv_pay_amount);
            // The amount texts are formatted with the fragment's product, the same object that
            // onViewCreated passes in.
            formatter = new ProductFormatter(CommodityPayConfigFragment.this.product);
            // 绑定数字转换器
            bindConvertors(product);
        }

        /**
         * 绑定各个输入框的数字格式化器
         *
         * @param product 品种信息
         */
        private void bindConvertors(Product product) {
            //限价输入框数量格式化器
            limitPriceInput.setNumberConvertor(new FiveLevelQuotaFactory(product));
            // Each of the three price inputs gets its own FiveLevelQuotaFactory and ProductZoom
            // built from the same product, so they convert and zoom values alike.
            limitPriceInput.setZoom(limitPriceInput.new ProductZoom(product));
            //止损价输入格式化器
            stopLossInput.setHint(getString(R.string.do_not_set));
            stopLossInput.setNumberConvertor(new FiveLevelQuotaFactory(product));
            stopLossInput.setZoom(stopLossInput.new ProductZoom(product));
            //止盈价输入格式化器
            stopProfitInput.setHint(getString(R.string.do_not_set));
            stopProfitInput.setNumberConvertor(new FiveLevelQuotaFactory(product));
            stopProfitInput.setZoom(stopProfitInput.new ProductZoom(product));
            //交易数量格式化器
            countInput.setNumberConvertor(new NumberFormatter() {
                @Override
                public String format(double value) {
                    // Lot counts are shown with no decimal places, and the input below is floored
                    // at 0.
                    return FinancialUtil.formatPrice(value, 0);
                }
            });
            countInput.setMinValue(0.0d);
        }

        /**
         * @return 允许交易的手数
         */
        public int getAllowCount() {
            // Truncates the input value, so 2.9 becomes 2.
            return (int) countInput.getCurrentValue();
        }

        /**
         * 更新涨幅标题
         *
         * @param price 当前价格
         */
        public void updateRiseLabel(double price, int allowTime) {
            // Only a positive stop-profit price updates the label. A positive ratio from
            // ComputeUtil.calcProfitRatio selects the rise label in red, and zero or negative
            // selects the reduce label in green. getActivity is checked first because getResources
            // needs an attached fragment.
            if (stopProfitInput.getCurrentValue() > 0.0) {
                double ratio = ComputeUtil.calcProfitRatio(price, stopProfitInput.getCurrentValue(), allowTime);
                risePercentLabel.setText((ratio > 0.0d) ? R.string.rise_percent_label : R.string.reduces_percent_label);
                if (getActivity() != null) {
                    risePercentText.setTextColor(getResources().getColor(
                            ratio > 0.0d ? R.color.red_bright : R.color.green_bright));
                }
            }
        }

        /**
         * 设置格式化的值到文本框中
         *
         * @param textView 文本框
         * @param value    数值
         */
        public void setFormattedText(TextView textView, double value) {
            // Formats with the ProductFormatter built from the product.
            textView.setText(formatter.format(value));
        }

        /**
         * 设置涨幅容器是否可见
         *
         * @param visible 是否可见
         */
        public void setRiseVisible(boolean visible) {
            risePercentContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);//当不可见时仍占用布局空间
        }

        /**
         * 更新 reduce 标题
         *
         * @param price 当前价格
         */
        public void updateReduceLabel(double price, int allowTime) {
            // Mirrors updateRiseLabel for the stop-loss price, with the same sign rule for the
            // label and the colour.
            if (stopLossInput.getCurrentValue() > 0.0) {
                double ratio = ComputeUtil.calcProfitRatio(price, stopLossInput.getCurrentValue(), allowTime);
                reducesPercentLabel.setText((ratio > 0.0d) ? R.string.rise_percent_label : R.string.reduces_percent_label);
                if (getActivity() != null) {
                    reducesPercentText.setTextColor(getResources().getColor(
                            ratio > 0.0d ? R.color.red_bright : R.color.green_bright));
                }
            }
        }

        /**
         * 设置跌幅容器是否可见
         *
         * @param visible 是否可见
         */
        public void setReduceVisible(boolean visible) {
            reducesPercentContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 更新允许交易的数量相关的值
     *
     * @param count 数量
     */
    protected final void updateAllowCount(int count) {
        // Shows the allowed count and sets it as the count input's maximum. An empty count input
        // is prefilled with the allowance capped at MAX_ALLOW_COUNT; e.g. 250 gives 100 and 30
        // gives 30.
        if (views != null) {
            views.allowCountText.setText(formatAllowCount(count));
            views.countInput.setMaxValue(count);

            if (views.countInput.isValueEmpty()) {
                SimpleLogger.log("CommodityPayConfigFragment#updateAllowTradeCountText", count);
                views.countInput.setCurrentValue(count > MAX_ALLOW_COUNT ? MAX_ALLOW_COUNT : count);
            }
        }
    }

    /**
     * 格式化允许交易的手数
     *
     * @param count 手数
     * @return 格式化文本
     */
    protected String formatAllowCount(int count) {
        // Puts the count into the allow_buy_count string resource.
        return getString(R.string.allow_buy_count, count);
    }

    /**
     * 设置合约信息到界面
     *
     * @param commodityInfo 合约信息
     */
    public void setCommodityInfo(CommodityInfo commodityInfo) {
        // Stored even while hidden; the price limits and the refresh at the current price are
        // applied only when the views exist and the fragment is visible.
        this.commodityInfo = commodityInfo;
        if (views != null && isVisible()) {
            updatePriceLimits(this.commodityInfo);
            refreshCommodityInfo(this.commodityInfo, getCurrentPrice());
        }
    }
}
