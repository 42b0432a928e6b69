/*
 * Lets the user pick a financing multiple and a fund type (cash or points) for buying a stock,
 * shows the deposit, fees and maximum loss for that choice, then submits the buy order and polls
 * its status. onCreate reads the launch extras, builds the controllers and views, and posts a
 * request for the trader list. That reply fills per-type maps keyed by multiple and the allowed
 * multiple range, then moves the SeekBar so the display fills in. Each SeekBar change maps
 * progress p to multiple p+1, looks up that trader for the active tab, and updates the fee views
 * and the confirm button. processHttpResponse handles the buy and order-status replies by url
 * path, polls for up to five seconds after submission, and ends the activity with result 90002.
 */
package com.talrivex.magnifier.activity.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bvin.lib.module.net.volley.GsonRequest;
import cn.bvin.lib.module.net.volley.JsonParseError;
import cn.bvin.lib.module.net.volley.PostRequest;
import cn.bvin.lib.module.net.volley.RequestManager;
import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.BuyOrderController;
import com.talrivex.magnifier.controller.OrderStatusController;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.StockPayOrderData;
import com.talrivex.magnifier.model.newmodel.StockStatus;
import com.talrivex.magnifier.model.newmodel.StockTrader;
import com.talrivex.magnifier.service.TimerService;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.TabSwitcher;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The active tab, the SeekBar progress and tradersByMultiple together decide selectedTrader, which
 * the confirm handler turns into an order.
 */
public class OrderPayActivity extends BaseActivity {

    /**
     * Fund type codes, matched against StockTrader.getFundType() when the trader list arrives and
     * used as the keys of tradersByMultiple.
     */
    public static final int TYPE_CASH = 0;
    public static final int TYPE_POINTS = 1;

	/**
	 * start writes only the quota, status, price and buy-count extras; the name and code keys are
	 * read if present, otherwise readIntent takes both from the StockStatus.
	 */
	private static final String KEY_STOCK_NAME = "STOCK_NAME";
	private static final String KEY_STOCK_CODE = "STOCK_CODE";
	private static final String KEY_MATCH_FUNDS_QUATO = "MATCH_FUNDS_QUATO";
	private static final String KEY_STOCK_STATUS = "STOCK_STATUS";
	private static final String KEY_STOCK_NEW_PRICE = "STOCK_NEW_PRICE";
	private static final String KEY_STOCK_BUY_NUM = "STOCK_BUY_NUM";

	
	/**
	 * Polling window after the buy reply: once more than this has passed since lastSubmitTime,
	 * queryOrderStatus finishes the activity instead of querying again.
	 */
	private static final long TIMEOUT_MS = 5 * 1000; // 5秒.

    /**
     * Same value as Gravity.CENTER in the Android SDK (CENTER_VERTICAL 16 | CENTER_HORIZONTAL 1).
     */
    private static final int CENTER_GRAVITY = 17;
    /**
     * Size in sp of an indicator label that is not under the thumb; the label under the thumb is
     * raised to 17sp.
     */
    private static final int SMALL_TEXT_SIZE = 12;

    // SeekBar's progress has an offset of 1, it start from 0.
    // When show the number, the real number is progress+1.
    private static final int MIN_PROGRESS = 1;
    /**
     * The listener never lets progress rest on MAX_PROGRESS itself, so usable progress runs 1 to
     * 9, that is multiples 2 to 10; the bar's tenth step lines up with the hidden eleventh
     * indicator label.
     */
    private static final int MAX_PROGRESS = 10;
    
    public static final Integer DEFAULT_TRADE_DAY_COUNT = 1;
    
    /**
     * Sent as the trade day count of every order the confirm button builds.
     */
    protected static final Integer TRADE_DAY_COUNT = DEFAULT_TRADE_DAY_COUNT;

    /**
     * Smallest and largest multiple (not progress) among cash traders in the trader list; both
     * stay 0 until cash entries arrive, which keeps isProgressInRange false and the confirm button
     * disabled.
     */
    private float[] cashRange = new float[2];
    /**
     * Same minimum and maximum pair for points traders.
     */
    private float[] pointsRange = new float[2];
    /**
     * Sent as financyAllocation when loading traders, and shown in the quota view formatted as
     * cash or points according to the active tab.
     */
    private double matchFundsQuota; // 可配资的金额(现金和积分)
    private TextView matchFundsQuotaTv;
    private TextView stockNameTv;
    private TextView stockCodeTv;
    private TextView matchFundsRatioTv;
    private LinearLayout progressIndicatorContainer;
    private SeekBar rangeSeekBar;
    private TextView seekTipTv;

    private TextView earnestFundsTv;
    private TextView serviceChargeTv;
    private TextView preferentialTagTv;
    private TextView shouldServiceChargeTv;
    private TextView payAmountTv;
    private TextView handlingChargeQuestionTv;
    private TextView maxLossTv;
    private Button confirmBt;

    private CheckBox agreeProtocolCb;
    private TabSwitcher tabSwitcher;

    private View popView;
    /**
     * Key is the fund type; value maps an integer multiple to its trader. Both entries are
     * replaced each time a non-empty trader list arrives.
     */
    private SparseArray<Map<Integer, StockTrader>> tradersByMultiple;
    /**
     * Trader for the active tab at the current multiple. It is null after a tab switch or when the
     * map has no entry, and the confirm button does nothing while it is null.
     */
    private StockTrader selectedTrader;
    /**
     * Focus thumb marks a multiple inside the active range and the normal thumb one outside it;
     * updateRatio swaps between them.
     */
    private Drawable thumbNormal, thumbFocus;

    private StockStatus stockStatus;

    private BuyOrderController orderSubmitController = null;
    private OrderStatusController orderStatusController = null;
    
    private String stockName;
    private String stockCode;
    private int userBuyCount;
    private double userBuyPrice;
    /**
     * Time of the last buy reply that carried an order id; while it is 0 the polling timeout check
     * is skipped.
     */
    private long lastSubmitTime;
    
    /**
     * Order id from the buy reply, reused by every status re-query.
     */
    private String orderId;

	/**
	 * Launches the screen for a result. The caller gets 90002 with an "activity" extra of 90003
	 * when the user gives up after a failure, or 90004 when the flow ends through
	 * finishWithResult.
	 */
	public static void start(Activity activity, int requestCode, StockStatus stockStatus, double quatoFund, double newPrice, int userBuyCount) {
    	Intent intent = new Intent(activity, OrderPayActivity.class);
    	intent.putExtra(KEY_STOCK_STATUS, stockStatus);
    	intent.putExtra(KEY_MATCH_FUNDS_QUATO, quatoFund);
    	intent.putExtra(KEY_STOCK_NEW_PRICE, newPrice);
    	intent.putExtra(KEY_STOCK_BUY_NUM, userBuyCount);
    	activity.startActivityForResult(intent,requestCode);
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initViews needs the thumbs and tradersByMultiple made in initData, and
        // the trader request comes last because its reply colors indicator views and moves the
        // SeekBar.
        readIntent(getIntent());
        
        initData();
        initViews(R.layout.activity_order_pay);

        loadTraders(matchFundsQuota);
    }

    /**
     * Fills the order inputs from the launch intent. stockStatus must be present whenever the name
     * or code extra is absent, because both fall back to it; a missing quota or buy count leaves
     * that field at 0.
     */
    private void readIntent(Intent intent) {
		if (intent.hasExtra(KEY_MATCH_FUNDS_QUATO)) {
			matchFundsQuota = intent.getDoubleExtra(KEY_MATCH_FUNDS_QUATO, 0);
		}
		if (intent.hasExtra(KEY_STOCK_BUY_NUM)) {
			userBuyCount = intent.getIntExtra(KEY_STOCK_BUY_NUM, 0);
		}
		stockStatus = intent.getParcelableExtra(KEY_STOCK_STATUS);
    	if (intent.hasExtra(KEY_STOCK_NAME)) {
			stockName = intent.getStringExtra(KEY_STOCK_NAME);
    	}else{
			stockName = stockStatus.getStockName();
    	}
    	if (intent.hasExtra(KEY_STOCK_CODE)) {
			stockCode = intent.getStringExtra(KEY_STOCK_CODE);
    	}else{
			stockCode = stockStatus.getStockCode();
    	}
		// Becomes userBuyPrice on the submitted order; it is 0 when the extra is missing.
		userBuyPrice = intent.getDoubleExtra(KEY_STOCK_NEW_PRICE, 0);
	}

	@Override
	public void initData() {
		tradersByMultiple = new SparseArray<Map<Integer,StockTrader>>();
        orderSubmitController = new BuyOrderController(this);
        orderStatusController = new OrderStatusController(this);
        
        // Both thumbs get their bounds once here, from their intrinsic size.
        thumbNormal = getResources().getDrawable(R.drawable.range_seek_thumb);
        thumbNormal.setBounds(0, 0, thumbNormal.getIntrinsicWidth(), thumbNormal.getIntrinsicHeight());
        thumbFocus = getResources().getDrawable(R.drawable.range_seek_thumb_focus);
        thumbFocus.setBounds(0, 0, thumbFocus.getIntrinsicWidth(),
                thumbFocus.getIntrinsicHeight());
	}
	
	@Override
	public void initViews(int layoutId) {
    	setContentView(layoutId);

        matchFundsQuotaTv = (TextView) findViewById(R.id.match_funds_quato_tv);
        tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        // Re-runs the whole display for the newly active tab, since ranges, traders and amount
        // formatting all depend on it.
        tabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitch(TabSwitcher switcher, TabSwitcher.Part checked) {
                //配资额
                if (matchFundsQuotaTv != null) {
                    // The quota amount itself does not change; only its cash or points formatting
                    // follows the tab.
                    matchFundsQuotaTv.setText(formatAmount(matchFundsQuota));
                }
                if(rangeSeekBar != null){
	                // The other tab's trader is dropped; the SeekBar below picks this tab's own.
	                selectedTrader = null;
	                resetDisplay();
	                //SeekBar 触发
	                int progress = rangeSeekBar.getProgress();
	                // SeekBar notifies its listener only when the value changes, so dropping to 0
	                // first forces onProgressChanged for the same position. The listener bounces
	                // the 0 to MIN_PROGRESS before the old progress is restored.
	                rangeSeekBar.setProgress(0);
	                rangeSeekBar.setProgress(progress);
                }
            }
        });
		// Starts on the points tab when the session shows no used amount and a positive score,
		// both parsed from strings as doubles. The switch listener is already registered, but
		// rangeSeekBar is still null here, so a callback at this point can only refresh the quota
		// text.
		if (UserSession.getInstance().getFinanceData() != null) {
			String usedFund = UserSession.getInstance().getFinanceData().getUsedAmt();
	        String earnestFund = UserSession.getInstance().getFinanceData().getScore();
			if(Double.valueOf(usedFund) <= 0 && Double.valueOf(earnestFund) > 0){
				tabSwitcher.setCheckedPart(TabSwitcher.Part.Right);
			}
		}

        stockNameTv = (TextView) findViewById(R.id.stock_name_tv);
        stockNameTv.setText( stockName);

        stockCodeTv = (TextView) findViewById(R.id.stock_code_tv);
        stockCodeTv.setText( stockCode);
        // formatAmount reads the tab, so this runs after the default tab choice above.
        matchFundsQuotaTv.setText(formatAmount(matchFundsQuota));

        matchFundsRatioTv = (TextView) findViewById(R.id.march_funds_ratio_tv);
        progressIndicatorContainer = (LinearLayout) findViewById(R.id.proress_indicator_contrainer);
        // Indicators are built so that child index i holds label i+1, matching progress i and
        // multiple i+1.
        buildProgressIndicator();
        seekTipTv = (TextView) findViewById(R.id.seek_tip_tv);

        rangeSeekBar = (SeekBar) findViewById(R.id.range_seek_bar);
        rangeSeekBar.setMax(MAX_PROGRESS);
        rangeSeekBar.setThumb(thumbFocus);
        rangeSeekBar.setThumbOffset(0);
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress of the previous accepted change, starting at 0, so the label it names can
            // be shrunk back afterwards.
            private int lastProgress;

            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamping calls setProgress from inside the callback, which re-enters this method
                // with the clamped value, and that nested call does the updates. Example: a drag
                // to 10 becomes 9 and shows ratio 1:10.
                if (progress == 0) {
                    seekBar.setProgress(MIN_PROGRESS);
                } else if (progress > MAX_PROGRESS - 1) {
                    seekBar.setProgress(MAX_PROGRESS - 1);
                } else {
                    // updateRatio fills the fee views first, then the labels are resized using
                    // lastProgress, then the tip is placed at the thumb's current center.
                    updateRatio(progress);
                    updateProgressIndicator(progress, lastProgress);
                    lastProgress = progress;
                    if (Build.VERSION.SDK_INT >= 16) {
                    }

                    Rect bounds = seekBar.getThumb().copyBounds();
                    float x = bounds.exactCenterX();
                    updateSeekTip(progress, x);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        earnestFundsTv = (TextView) findViewById(R.id.earnest_funds_tv);
        serviceChargeTv = (TextView) findViewById(R.id.service_charge_tv);
        preferentialTagTv = (TextView) findViewById(R.id.preferential_tag_tv);
        shouldServiceChargeTv = (TextView) findViewById(R.id.should_service_charge_tv);
        // Strike-through marks the undiscounted service charge shown next to the preferential tag.
        shouldServiceChargeTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        shouldServiceChargeTv.getPaint().setAntiAlias(true);

        payAmountTv = (TextView) findViewById(R.id.pay_amount_tv);
        handlingChargeQuestionTv = (TextView) findViewById(R.id.handling_charge_question);
        maxLossTv = (TextView) findViewById(R.id.max_loss_tv);

        confirmBt = (Button) findViewById(R.id.confirm_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Nothing happens until a trader is selected; the button is also disabled unless
            	// canSubmit holds.
            	if(selectedTrader != null){
            		StockPayOrderData mData = new StockPayOrderData();
            		mData.setStockCode(stockStatus.getStockCode());
            		mData.setStockName(stockStatus.getStockName());
            		mData.setTradeDayCount(TRADE_DAY_COUNT);
            		mData.setTraderId(selectedTrader.getId());
            		mData.setTypeCode(stockStatus.getTypeCode());
            		mData.setUserBuyCount(userBuyCount);
            		mData.setUserBuyPrice(userBuyPrice);
            		// android.text.format.Time counts months from 0 to 11, hence the +1. No field
            		// is zero-padded, so single-digit values stay one digit.
            		Time now = new Time();
					now.setToNow();
            		mData.setUserBuyDate(now.year+"-"+(now.month + 1)+"-"+now.monthDay+" "+now.hour+":"+now.minute + ":"+now.second);
            		submitOrder(mData);
                 }
            }
        });

        agreeProtocolCb = (CheckBox) findViewById(R.id.agree_protocol_cb);
        // The label is worked out once here from the market and stock status; nothing else in this
        // activity sets it again.
        confirmBt.setText(getMarketStatusText());
        // Starts disabled, because the ranges are still 0 until the trader list arrives, so
        // isProgressInRange fails.
        confirmBt.setEnabled(canSubmit());
        agreeProtocolCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle re-runs the full canSubmit check, which also reads the market, the
                // stock status and the range.
                confirmBt.setEnabled(canSubmit() && isChecked);
            }
        });

        popView = findViewById(R.id.pop);
        // Any touch on these views hides the pop view again.
        popView.setOnTouchListener(hidePopListener);
        findViewById(R.id.rootView).setOnTouchListener(hidePopListener);
        findViewById(R.id.header).setOnTouchListener(hidePopListener);
        findViewById(R.id.footer).setOnTouchListener(hidePopListener);
        findViewById(R.id.scroll_content).setOnTouchListener(hidePopListener);
	}

    /**
     * Returns false so the touch is not consumed and the touched view still handles it as usual.
     */
    private View.OnTouchListener hidePopListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            popView.setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * Range pair for the active tab; falls back to cash when neither part is checked.
     */
    private float[] getActiveRange() {
        if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
            return cashRange;
        } else if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
            return pointsRange;
        }
        return cashRange;
    }

    /**
     * The cash tab prefixes the yuan sign and the points tab appends the points label; with
     * neither part checked the result is empty.
     */
    private String formatAmount(double amount) {
        if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
            return "￥" + FinancialUtil.formatAmount(amount);
        }
        if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
            return FinancialUtil.formatScore(amount) + "积分";
        }
        return "";
    }

    /**
     * Builds 11 equal-width labels, 1 to 11, for progress 0 to 10. The first and last are hidden
     * and sized 17sp; the visible 2 to 10 start at SMALL_TEXT_SIZE. The container stays hidden
     * while children are added.
     */
    private void buildProgressIndicator() {
        progressIndicatorContainer.setVisibility(View.INVISIBLE);
        for (int i = 0; i <= MAX_PROGRESS; i++) {
            TextView indicator = new TextView(this);
            indicator.setText(String.valueOf(i + 1));
            indicator.setTextColor(getResources().getColor(R.color.black_light_secondry));
            // i < 1 or i >= 10 picks exactly indices 0 and 10.
            if (i < MIN_PROGRESS || i >= MAX_PROGRESS) {
                indicator.setVisibility(View.INVISIBLE);
                indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            } else {
            	indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, SMALL_TEXT_SIZE);
            }
            indicator.setGravity(CENTER_GRAVITY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            indicator.setLayoutParams(layoutParams);
            progressIndicatorContainer.addView(indicator);
        }
        progressIndicatorContainer.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    private void updateSeekTip(int progress, float x) {
        float[] activeRange = getActiveRange();
        if (activeRange[0] > 0 && activeRange[1] > 0) {
            if (progress >= activeRange[0] - 1 && progress < activeRange[1] - 1) {
                seekTipTv.setText("");
            } else if (progress == activeRange[1] - 1) {
                seekTipTv.setText("Max");
            } else {
                seekTipTv.setText("暂无权限");
            }
        }

        // Center the tip text on x.
        Rect bounds = new Rect();
        TextPaint paint = seekTipTv.getPaint();
        String str = seekTipTv.getText().toString();
        // Text is measured after the setText above, so the width belongs to the text just shown;
        // an empty tip measures 0 wide and lands at x.
        paint.getTextBounds(str, 0, str.length(), bounds);

        // View.setX exists only from API 11; on older versions the tip stays where the layout put
        // it.
        if (Build.VERSION.SDK_INT >= 11) {
            seekTipTv.setX(x - bounds.width() / 2);
        }
    }

    /**
     * Enlarges the label under the thumb and shrinks the previous one, each only when its multiple
     * lies in the active range. Example with range [2,6]: moving from progress 3 to 4 sets child 4
     * to 17sp and child 3 back to 12sp.
     */
    private void updateProgressIndicator(int progress, int lastProgress) {
        float[] activeRange = getActiveRange();
        if (activeRange[0] > 0 && activeRange[1] > 0) {
            // Enlarge the current indicator.
            TextView indicator = (TextView) progressIndicatorContainer.getChildAt(progress);
            if (progress >= activeRange[0] - 1 && progress <= activeRange[1] - 1) {
                indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            }

            // Shrink the last indicator.
            if (progress != lastProgress && lastProgress >= activeRange[0] - 1 &&
                    lastProgress <= activeRange[1] - 1) {
                indicator = (TextView) progressIndicatorContainer.getChildAt(lastProgress);
                indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, SMALL_TEXT_SIZE);
            }
        }
    }

    private void updateRatio(int progress) {
        // Runs when no traders are stored yet, when the active tab has traders, or when neither
        // tab is checked. It skips only when traders are loaded but the active tab's map is empty,
        // leaving the ratio and fee views as they were.
        if(tradersByMultiple.size() <= 0 || (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left ? !isTraderEmpty(TYPE_CASH) : 
    		tabSwitcher.getCheckedPart() != TabSwitcher.Part.Right || !isTraderEmpty(TYPE_POINTS))){
	        // The ratio reads 1 to the multiple; progress 4 shows 1:5.
	        matchFundsRatioTv.setText("1:" + (progress + 1));
	
	        float[] activeRange = getActiveRange();
	        if (activeRange[0] > 0 && activeRange[1] > 0) {
	            // Inside the range it picks the trader and shows the focus thumb; outside it,
	            // resetDisplay clears the fees and disables confirm.
	            if (progress >= activeRange[0] - 1 && progress <= activeRange[1] - 1) {
	                rangeSeekBar.setThumb(thumbFocus);
	                rangeSeekBar.setThumbOffset(0);
	                matchFundsRatioTv.setTextColor(getResources().getColor(R.color.title_bg_color));
	                updateTraderInfo(progress);
	            } else {
	                rangeSeekBar.setThumb(thumbNormal);
	                rangeSeekBar.setThumbOffset(0);
	                matchFundsRatioTv.setTextColor(getResources().getColor(android.R.color.black));
	                resetDisplay();
	            }
	        }
        }
    }

	/**
	 * The parameter is SeekBar progress and the map key is progress+1, the multiple. Example:
	 * progress 4 looks up the trader with multiple 5 for the active tab.
	 */
	private void updateTraderInfo(int presentMultiplesOfFeeOrigin) {
		if(tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left){
			// With an empty map, selectedTrader keeps its current value; after a tab switch the
			// listener has already set it to null.
			if(isTraderEmpty(TYPE_CASH)){
				return;
			}
			selectedTrader = tradersByMultiple.get(TYPE_CASH).get(presentMultiplesOfFeeOrigin + 1);
		}
		else if(tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right){
			if(isTraderEmpty(TYPE_POINTS)){
				return;
			}
			selectedTrader = tradersByMultiple.get(TYPE_POINTS).get(presentMultiplesOfFeeOrigin + 1);
		}
		if (selectedTrader != null) {
			confirmBt.setEnabled(canSubmit());
        	if(selectedTrader.getCashFund() != null){
        		earnestFundsTv.setTextColor(getResources().getColor(R.color.title_bg_color));
        		earnestFundsTv.setText(formatAmount(selectedTrader.getCashFund().doubleValue()));
        	}
        	if(selectedTrader.getInterest() != null){
        		serviceChargeTv.setTextColor(getResources().getColor(R.color.title_bg_color));
        		// The service charge shown is twice the trader's interest; an interest of 15 shows
        		// 30.
        		serviceChargeTv.setText(formatAmount(selectedTrader.getInterest().doubleValue() * 2));
        	}
        	// Null-safe equality: when theory and actual interest match, or are both null, there
        	// is no discount and the strike-through text is blanked; otherwise the tag and the
        	// doubled theory interest are shown.
        	if(selectedTrader.getTheoryInterest() == null ? selectedTrader.getInterest() == null
        			: selectedTrader.getTheoryInterest().equals(selectedTrader.getInterest())){
        		preferentialTagTv.setVisibility(View.GONE);
        		shouldServiceChargeTv.setVisibility(View.VISIBLE);
        		shouldServiceChargeTv.setText("");
        	}else{
        		preferentialTagTv.setVisibility(View.VISIBLE);
        		shouldServiceChargeTv.setVisibility(View.VISIBLE);
        		shouldServiceChargeTv.setText(formatAmount(selectedTrader.getTheoryInterest().doubleValue() * 2));
        	}
        	if(selectedTrader.getCashFund() != null && selectedTrader.getInterest() != null){
        		payAmountTv.setTextColor(getResources().getColor(R.color.title_bg_color));
        		// The pay amount is the deposit plus the doubled interest; cashFund 1000 and
        		// interest 15 give 1030.
        		payAmountTv.setText(formatAmount(selectedTrader. getCashFund().doubleValue()+ selectedTrader.getInterest().doubleValue() * 2));
        	}
        	if(selectedTrader.getWarnAmt() != null){
        	}
        	if(selectedTrader.getMaxLoss() != null){
        		maxLossTv.setText("允许最大亏损" + formatAmount(selectedTrader.getMaxLoss().doubleValue()));
        	}
        }
        else{
            // No trader for this multiple: the fee views and the button keep their previous state.
            SimpleLogger.log("replaceManifestOfPay" + presentMultiplesOfFeeOrigin,selectedTrader == null);
        }
	}

    /**
     * Puts every fee view back to the "--" placeholder and disables confirm; called on a tab
     * switch and whenever the multiple leaves the active range.
     */
    private void resetDisplay() {

        confirmBt.setEnabled(false);

        earnestFundsTv.setText("--");
        earnestFundsTv.setTextColor(getResources().getColor(R.color.black_light));
        serviceChargeTv.setText("--");
        serviceChargeTv.setTextColor(getResources().getColor(R.color.black_light));
        preferentialTagTv.setVisibility(View.GONE);
        shouldServiceChargeTv.setVisibility(View.GONE);
        payAmountTv.setText("--");
        payAmountTv.setTextColor(getResources().getColor(R.color.black_light));
        maxLossTv.setText("--");
    }

    /**
     * All must hold: the market allows trading when market info is known, the stock allows it, the
     * protocol box is checked, and the multiple lies within the active range. Without market info
     * the market check is skipped rather than failed.
     */
    private boolean canSubmit(){
    	boolean canSubmit = false;
    	SimpleLogger.log("getStatus", stockStatus.getStatus());
    	if(TimerService.createMarketInfo() != null){
		    canSubmit = TimerService.createMarketInfo().allowSell() && stockStatus.allowSell() && agreeProtocolCb.isChecked() && isProgressInRange();
    	}else{
	    	canSubmit =  stockStatus.allowSell() && agreeProtocolCb.isChecked()
	                && isProgressInRange();
    	}
    	return canSubmit;
    }
    
    /**
     * Compares the multiple (progress+1) with the active tab's range; false when neither tab is
     * checked or the range is still 0. Example with cashRange [2,6]: progress 5 gives 6, in range,
     * and progress 6 gives 7, out.
     */
    private boolean isProgressInRange() {
        boolean isInRange = false;
        // SeekBar's progress = Real progress - 1
        if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
            isInRange = rangeSeekBar.getProgress() + 1 >= cashRange[0]
                    && rangeSeekBar.getProgress() + 1 <= cashRange[1];
        } else if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
            isInRange = rangeSeekBar.getProgress() + 1 >= pointsRange[0]
                    && rangeSeekBar.getProgress() + 1 <= pointsRange[1];
        }
        return isInRange;
    }

    /**
     * Picks the confirm label: the stock-level hint when the market allows trading, the no-buy
     * text for market status 2 or missing market info, and otherwise the market's own description.
     */
    private String getMarketStatusText() {
    	if(TimerService.createMarketInfo() != null){
	    	if(TimerService.createMarketInfo().allowSell()){
	    		SimpleLogger.log("市场状态-可买", TimerService.createMarketInfo());
	    		return getTabHint(stockStatus.getStatus());
	    	}else if(2 == TimerService.createMarketInfo().getMarketStatus().intValue()){
	    		SimpleLogger.log("市场状态-可卖不可买", "null");
	    		return "今日禁买";
	    	}else{
	    		SimpleLogger.log("市场状态-不可交易:"+TimerService.createMarketInfo().getMarketStatus(), "股票状态：" + stockStatus.getStatus());
	    		return TimerService.createMarketInfo().getMarketDesc();
	    	}
    	}else{
    		SimpleLogger.log("市场状态-尚未获取", "null");
    		return "今日禁买";
    	}
    	
    }

	/**
	 * Stock status 5 maps to the suspended text, 0 to the confirm text, and anything else to the
	 * no-buy text.
	 */
	private String getTabHint(Integer status) {
		switch (status) {
		case 5:
			return "停牌";
		case 0:
			return "确认购买";
		default:
			return "今日禁买";
		}
	}
	
    /**
     * True both for a type with no map stored yet and for an empty map.
     */
    private boolean isTraderEmpty(int pos) {
		return tradersByMultiple.get(pos) == null || tradersByMultiple.get(pos).isEmpty();
	}

	private void logTraders() {
		for (int i = 0; i < tradersByMultiple.size(); i++) {
			if (i == 0) {
				SimpleLogger.log("现金配置：", "===>");
			} else if (i == 1) {
				SimpleLogger.log("积分配置：", "===>");
			}
			for (Map.Entry<Integer, StockTrader> entry : tradersByMultiple.get(i).entrySet()) {
				SimpleLogger.log("倍数：" + entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Posts the quota and session token. On a successful non-empty reply it replaces both maps,
	 * updates the ranges in one pass over the list, then colors the indicators and moves the
	 * SeekBar so the display fills in. A failed reply is only logged, and an empty one is ignored,
	 * so the ranges stay as they were.
	 */
	private void loadTraders(double matchFundsQuota) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("financyAllocation", matchFundsQuota);
        params.put("token", UserSession.getInstance().getToken());
        GsonRequest<Response<List<StockTrader>>> req =
                new GsonRequest<Response<List<StockTrader>>>(
                        Request.Method.POST,
                        ApiConfig.getHost()
                                + "/financy/financy/getUserStockTraderList",
                        params,
                        new TypeToken<Response<List<StockTrader>>>() {}.getType(),
                        new com.android.volley.Response.Listener<Response<List<StockTrader>>>() {
                            @SuppressLint("UseSparseArrays")
							@Override
                            public void onResponse(Response<List<StockTrader>> response) {
                                if (response != null && response.isSuccess()) {
                                	if(response.getData() != null && !response.getData().isEmpty()){
                                		Map<Integer,StockTrader> baseCashTraders = new HashMap<Integer,StockTrader>();
                                		Map<Integer,StockTrader> basePointsTraders = new HashMap<Integer,StockTrader>();
                                		float baseCashMin = 0;
                                		float baseCashMax = 0;
                                		float basePosMin = 0;
                                		float basePosMax = 0;
	                                	for(StockTrader trader:response.getData()){
	                                		// parseMultiple turns an unparsable multiple into 0.
	                                		float multiple = parseMultiple(trader.getMultiple());
	                                		if(trader.getFundType() == TYPE_CASH){//现金
	                                			// A running minimum of 0 means none seen yet, so the
	                                			// first multiple seeds it; otherwise Math.min would
	                                			// keep it at 0.
	                                			if(baseCashMin <= 0){
	                                				baseCashMin = multiple;
	                                			}
	                                			cashRange[0] = Math.min(baseCashMin, multiple);
		                                		// The upper bound is the running maximum, so the
		                                		// order of the list does not matter; 6, 2, 4 gives
		                                		// cashRange [2, 6].
		                                		cashRange[1] = Math.max(baseCashMax, multiple);
		                                		baseCashMax = cashRange[1];
		                                		baseCashMin = cashRange[0];
		                                		// Keyed by the multiple truncated to int, so "2.5"
		                                		// would share key 2; a repeated multiple keeps the
		                                		// last trader listed.
		                                		baseCashTraders.put((int)multiple, trader);
	                                		}else if(trader.getFundType() == TYPE_POINTS){//积分
	                                			if(basePosMin <= 0){
	                                				basePosMin = multiple;
	                                			}
		                                		pointsRange[0] = Math.min(basePosMin, multiple);
		                                		// Same bound rule as cash: pointsRange[1] is the
		                                		// largest multiple listed.
		                                		pointsRange[1] = Math.max(basePosMax, multiple);
		                                		basePosMax = pointsRange[1];
		                                		basePosMin = pointsRange[0];
		                                		basePointsTraders.put((int)multiple, trader);
	                                		}
	                                	}
	                                	// Both maps are stored even if one type had no traders,
	                                	// and isTraderEmpty then reports that type as empty.
	                                	tradersByMultiple.put(TYPE_CASH, baseCashTraders);
	                                	tradersByMultiple.put(TYPE_POINTS, basePointsTraders);
	                                	// Runs after the maps and ranges are in place, because it
	                                	// reads both.
	                                	applyTraderColors();
                                	}
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	SimpleLogger.log("onErrorResponse", error);
                    }
                });
        RequestManager.addRequest(req);
        // Logging only: the body for POST requests, otherwise the URL.
        if (req instanceof PostRequest) {
        	SimpleLogger.log("onRequestStart", req.getPostBody());
        } else {
        	SimpleLogger.log("onRequestStart", req.getUrl());
        }
    }
	/**
	 * Returns 0 for text that is not a float, after printing the stack trace; such a trader is
	 * stored under key 0.
	 */
	private float parseMultiple(String multiple) {
		float res = 0;
		try {
			res = Float.valueOf(multiple);
		} catch (NumberFormatException e) {
			e.printStackTrace();			
		}
		return res;
	}
	
    @Override
	public void onEventHttpSendFailed() {
		super.onEventHttpSendFailed();
	}

	@Override
	public void onEventHttpServerException() {
		super.onEventHttpServerException();
	}

	@Override
	public void processHttpResponse(Message msg, String url) {
		super.processHttpResponse(msg,url);
		if(null==msg) {
			return;
		}
		// 44007 is shown as an insufficient balance of the active tab's kind, and 49998 offers a
		// switch to points; any other non-200 code shows the failure dialog with that code.
		if(url.equals("/order/order/buy")){
			if (msg.what==200) {
				// The order id is the "data" field of the JSON body; it is kept in orderId for the
				// re-queries below.
				String data = Util.getJsonValue((String)msg.obj, "data");
				orderId = data;
				if (TextUtils.isEmpty(data)) {
					showPayFailDialog("没拿到订单id", "申报失败");
				} else {
					onOrderSubmitted(data);
				}
			} else if (msg.what==44007) {
				ProgressDialog.dismissProgress();
				if(tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left){
					showInsufficientCash();
				}else if(tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right){
					showInsufficientPoints();
				}
			}else if(msg.what == 49998){
				ProgressDialog.dismissProgress();
				this.showNotSupported();
			}else{
				SimpleLogger.log("message:", Util.getJsonValue((String)msg.obj, "msg"));
				showPayFailDialog("下单接口异常，状态码" + msg.what, "申报失败");
			}
		}else if(url.equals("/order/order/orderStatus")){
			// The progress dialog is dismissed on every status reply, including replies that
			// trigger another query.
			ProgressDialog.dismissProgress();
			if(msg.what==200) {
				String data= Util.getJsonValue((String)msg.obj, "data");
				try{
					// Status codes: -2 failed, 0 and 1 query again, 2 and 3 both end in the
					// success dialog, and anything else is ignored.
					switch (Integer.valueOf(data)) {
					case -2:
						// The null hint makes the dialog fall back to R.string.submit_failed.
						this.onQueryOrderFail("服务器返回下单失败", null);
						break;
					case 0:
						 queryOrder(orderId);
						 break;
					case 1:
						queryOrder(orderId);
						break;
					case 2:
						this.showSubmitSuccess();
						break;
					case 3:
						onOrderFilled();
						break;
					default:
						break;
					}
				}catch(NumberFormatException e){
					this.onQueryOrderFail("查单失败，返回订单id有误", data);
				}
			} else {
				this.onQueryOrderFail("查单接口异常，状态码" + msg.what, url);
				
			}
		}
	}

	/**
	 * Shows the progress dialog and passes the order to BuyOrderController; processHttpResponse
	 * handles the reply for the buy url path and dismisses the dialog on its branches.
	 */
	protected void submitOrder(StockPayOrderData orderData) {
        ProgressDialog.showProgress(this);
        this.orderSubmitController.submitStockPayOrder(orderData);
        Map<String, Object> params = new HashMap<String, Object>();
        Gson gson = new Gson();
        String orderDataStr = gson.toJson(orderData);
        params.put("orderData", orderDataStr);
        params.put("token", UserSession.getInstance().getToken());
        GsonRequest<Response<String>> req =
            new GsonRequest<Response<String>>(
                    Request.Method.POST,
                    ApiConfig.getHost()
                            + "/order/order/buy",
                    params,
                    String.class,
                    new com.android.volley.Response.Listener<Response<String>>() {

                        @Override
                        public void onResponse(Response<String> response) {
                        	ProgressDialog.dismissProgress();
                        	SimpleLogger.log("onResponse", response.getData());
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	ProgressDialog.dismissProgress();
                	if(error instanceof JsonParseError) {
                		String originJson = ((JsonParseError) error).getOriginJson();
                		SimpleLogger.log("onRequestFailure", originJson);
                    } else {
                    	SimpleLogger.log("onErrorResponse", error);
                    }
                }
            }){
        	@Override
        	protected Map<String, String> getParams() throws AuthFailureError {
        		for(Map.Entry<String, String> entry:super.getParams().entrySet()){
        			SimpleLogger.log("key:"+entry.getKey(), "value:"+entry.getValue());
        		}
        		return super.getParams();
        	}
        };
    }
	/**
	 * Dismisses any progress first. "Give up" returns 90002 with an "activity" extra of 90003 and
	 * closes; "submit again" only dismisses progress and leaves the page open for another tap on
	 * confirm. msg is only logged.
	 */
	private void showPayFailDialog(String msg, String hint) {
		ProgressDialog.dismissProgress();
		SimpleLogger.log("onPayFail", msg);
        new MessageDialog.Builder(this)
	      .setMessage(TextUtils.isEmpty(hint) ? getString(R.string.submit_failed) : hint)
	      .setPositiveButton(R.string.give_up, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	  Intent intent=new Intent();
	        	  intent.putExtra("activity", 90003);
	              setResult(90002,intent);
	              OrderPayActivity.this.finish();
	          }
	      }).setNegativeButton(R.string.submit_again, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	  ProgressDialog.dismissProgress();
	          }
	      }).create().show();
	}
	private void onQueryOrderFail(String msg, String hint) {
		// Only the hint reaches the dialog text, with the default string used when it is empty.
		// The logged message carries matchFundsQuota.
		showPayFailDialog("onQueryOrderFail#" + matchFundsQuota, hint);
	}
	private void onOrderFilled() {
		this.showSubmitSuccess();
	}
	/**
	 * Stamps the time that opens the polling window, then sends the first status query.
	 */
	private void onOrderSubmitted(String orderId) {
		lastSubmitTime = System.currentTimeMillis();
		this.queryOrderStatus(orderId);
	}

	private void queryOrder(String orderId) {
		this.queryOrderStatus(orderId);
	}
	/**
	 * Each query first checks the window: more than TIMEOUT_MS since the buy reply ends the
	 * activity through finishWithResult instead of querying. Example: a status reply of 1 that
	 * arrives 6 seconds after submission finishes instead of polling again.
	 */
	private void queryOrderStatus(String orderId) {
		if (lastSubmitTime > 0 && System.currentTimeMillis() - lastSubmitTime > TIMEOUT_MS) {
			finishWithResult();
			return;
		}
		Bundle params = new Bundle();
		params.putString("orderId", orderId);
		this.orderStatusController.queryOrderStatus(params);
	}
	private void showMessageDialog(String title, String message) {
	}
	/**
	 * Not cancelable, so the positive button is the only way out, and it always ends with
	 * finishWithResult.
	 */
	private void showSubmitSuccess() {
		new MessageDialog.Builder(OrderPayActivity.this).setMessage(R.string.submit_success)
		.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
                finishWithResult();
            }
        }).setCancelable(false).create().show();
	}
	/**
	 * Recharge hands off to MySelfUtil.recharge; the back button has no listener.
	 */
	private void showInsufficientCash() {
		new MessageDialog.Builder(OrderPayActivity.this).setMessage("您当前现金余额不足，请先充值").setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MySelfUtil.recharge(OrderPayActivity.this);
            }
        }).setNegativeButton(R.string.back, null)
        .create().show();
	}

	private void showInsufficientPoints() {
		new MessageDialog.Builder(OrderPayActivity.this).setTitle("您当前积分不足，无法买入").create().show();
	}
	
	/**
	 * The points option moves the tab to Right so the user can place the order with points.
	 */
	private void showNotSupported() {
		new MessageDialog.Builder(OrderPayActivity.this).setMessage("抱歉，目前暂不支持现金交易！").setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setPositiveButton("积分模拟",new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                tabSwitcher.setCheckedPart(TabSwitcher.Part.Right);
            }
        }).create().show();
	}

	/**
	 * Result 90002 with "activity" 90004 marks a finished order flow, as opposed to 90003 from
	 * giving up.
	 */
	private void finishWithResult() {
    	Intent intent = new Intent();
  	  	intent.putExtra("activity", 90004);
        setResult(90002,intent);
        finish();
	}

	/**
	 * Shows the in-layout pop view; a touch on any view wired to hidePopListener hides it again.
	 */
	public void showQuestionDescription(View v) {
		View contentView = getLayoutInflater().inflate(R.layout.pop_text, null);
		PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int height = contentView.getHeight();
		findViewById(R.id.pop).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the participation rules page on the API host in the app's web view.
	 */
	public void viewProtocol(View v){
		WebViewActivity.openWeb(this, "股票T+1参与规则 ", ApiConfig.getHost() + ApiConfig.ApiURL.STOCK_ANGENT_PROTOCOL);
	}

	/**
	 * Colors the labels of multiples that have a trader, for the tab active when the list arrives;
	 * the tab switch listener does not recolor them. The label for multiple m is child m-1, so a
	 * multiple needs to lie in 1 to 11 to have a label.
	 */
	private void applyTraderColors() {
		if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left){
			for(Map.Entry<Integer, StockTrader> baseCashTrader:tradersByMultiple.get(TYPE_CASH).entrySet()){
        		TextView indicator = (TextView) progressIndicatorContainer.getChildAt(baseCashTrader.getKey()-1);
                indicator.setTextColor(getResources().getColor(R.color.title_bg_color));
        	}
		} else if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
			for(Map.Entry<Integer, StockTrader> basePointsTrader:tradersByMultiple.get(TYPE_POINTS).entrySet()){
        		TextView indicator = (TextView) progressIndicatorContainer.getChildAt(basePointsTrader.getKey()-1);
                indicator.setTextColor(getResources().getColor(R.color.title_bg_color));
        	}
		}
	
		float[] activeRange = getActiveRange();
		if (activeRange[0] > 0 && activeRange[1] > 0) {
            SimpleLogger.log("chooseRange-有效" , (int) activeRange[0] - 1 );
			// Moving to progress 1 from any other value fires onProgressChanged, which fills the
			// ratio, tip and fee views for the first time.
			rangeSeekBar.setProgress(1);
		}else{
			SimpleLogger.log("chooseRange" , "无效" );
			rangeSeekBar.setProgress(1);
		}
	}
	
}
