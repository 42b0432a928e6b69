/*
 * Shows one ranked person's profile and a row per held stock, then keeps each row's price and the
 * header's overall profit percentage current from live quotes. Intent extras fill the header and
 * the list, and each stock row gets either a cached quote or a fresh quote request. A per-second
 * broadcast triggers new quote requests on every third tick. Quote replies arrive on dataHandler,
 * which caches them, rebinds the matching rows and recomputes the total. holdingStocks and the
 * children of earningsRankLayout are filled in the same order, so a row's list index is also its
 * view index.
 */
package com.talrivex.magnifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.QuoteRequester;
import com.squareup.picasso.Picasso;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.StockRealtimeCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RankPersonHoldingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RankPersonHoldingActivity";
	/**
	 * Quote source, set in loadIntentData; while it is null, requestQuote sends nothing.
	 */
	private QuoteRequester dataCenter = null;
	private RelativeLayout stateInfoLayout;
	private TextView nicknameView;
	private LinearLayout headLayout;
	private ImageView headPicView;
	private TextView profitPercentView;
	private TextView signView;
	private RelativeLayout middleRecordLayout;
	private TextView descriptView;
	/**
	 * Starts hidden. After that, the scroll listener alone decides its visibility.
	 */
	private LinearLayout middleLayout;
	private ScrollView rankScrollView;
	private LinearLayout earningsRankLayout;
	/**
	 * Stocks in display order; entry i always belongs to child i of earningsRankLayout. Created in
	 * loadIntentData.
	 */
	private ArrayList<HoldingStock> holdingStocks;
	/**
	 * Counts update broadcasts since creation; only every refreshInterval-th one can trigger quote
	 * requests.
	 */
	private int tickCount = 0;
	private LinearLayout bottomLayout;
	/**
	 * Number of broadcast ticks between quote refreshes.
	 */
	public static final int refreshInterval = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_person_holding);
		findViews();
		bindListeners();
		// Must run after findViews, because it writes into the header and list views.
		loadIntentData();
		// Registered after the list is built, so the first tick sees the loaded stocks. onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.update_per_second");
		registerReceiver(updateReceiver, filter);
		
	}
	private void findViews(){
		stateInfoLayout = (RelativeLayout) findViewById(R.id.ry_state_info);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		headLayout = (LinearLayout) findViewById(R.id.fixed_rank_person_head);
		headPicView = (ImageView) findViewById(R.id.civ_headpic);
		profitPercentView = (TextView) findViewById(R.id.tv_profit_percent);
		signView =  (TextView) findViewById(R.id.tv_sign);
		middleRecordLayout = (RelativeLayout) findViewById(R.id.fixed_rank_person_middle_record);
		descriptView = (TextView) findViewById(R.id.tv_descript);
		middleLayout = (LinearLayout) findViewById(R.id.rank_person_middle);
		middleLayout.setVisibility(View.GONE);
		rankScrollView = (ScrollView) findViewById(R.id.scrollview_rank);
		earningsRankLayout = (LinearLayout) findViewById(R.id.ll_earnings_rank);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_buttom);
		
	}
	private void bindListeners(){
		bottomLayout.setOnClickListener(this);
		middleRecordLayout.setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		rankScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() { 
	        @Override 
	        public void onScrollChanged() { 
	        	// The threshold is the combined height of the head and record sections. For
	        	// example, heights of 300 and 120 make the middle section appear from scrollY 420
	        	// and hide again below that.
	        	if (rankScrollView.getScrollY() >= headLayout.getHeight() + middleRecordLayout.getHeight() ){ 
	        		middleLayout.setVisibility(View.VISIBLE);
	            }else{ 
	            	middleLayout.setVisibility(View.GONE);
	            }
	        } 
	    });
		
	}
    private void loadIntentData(){
		Intent intent =  this.getIntent();
		if(intent!=null){
			// Reset here; addStockItem appends each stock as its row is built.
			holdingStocks  = new ArrayList<HoldingStock>(); 
			dataCenter = H5DataCenter.getInstance();
			List<HoldingStock> stocks = intent.getParcelableArrayListExtra("model_array");
			nicknameView.setText(intent.getStringExtra("nickName"));
			descriptView.setText(intent.getStringExtra("sign"));
			String headPic = intent.getStringExtra("headPic");
			// The avatar is loaded only for a non-empty URL; otherwise the image view keeps its
			// layout default.
			if(!TextUtils.isEmpty(headPic)){
				Picasso.with(this).load(headPic).into(headPicView);
			} 
			if(stocks!=null){
				int len = stocks.size();
				for (int i = 0; i < len;i ++) {
					addStockItem(stocks, i);
				}
				// Computes the header once. It only shows a value if every stock already got a
				// close price from the cache.
				updateTotalProfit();
			}
		} 
	}
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.action.update_per_second".equals(intent.getAction())){
				tickCount += 1;
				// For example, with refreshInterval 3, ticks 3, 6 and 9 pass, while ticks 1, 2, 4
				// and 5 are ignored.
				if(tickCount % refreshInterval == 0){
					// Requests go out only when the broadcast carries is_stock_refresh true. A
					// tick without that extra still advances tickCount.
					boolean isRefresh = intent.getBooleanExtra("is_stock_refresh", false);
					if (isRefresh) {
						int len = holdingStocks.size();
						for (int i = 0; i < len; i++) {
							HoldingStock holdingStock = holdingStocks.get(i);
							if (holdingStock!=null) {
								// Each reply comes back through dataHandler. The Stock is built
								// from the order number and the creation time.
								requestQuote(holdingStock.getOrderNo(), holdingStock.getCreateTime());
							}
						}
					}
				}
			}
		}
	}; 
	private Handler dataHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Messages without a payload are ignored.
			if (msg == null || msg.obj == null) {
				return false;
			}
			
			// 3001 is the only message code acted on; any other code falls through to the return.
			switch (msg.what) {
			case 3001: {
				// 收到实时行情数据，更新界面
				DataCenterMessage data = (DataCenterMessage) msg.obj;
				StockRealtime stockRealtime = null;
				stockRealtime = data.getValue(stockRealtime);
				// Cached first, so rows built later by addStockItem pick up this price without a
				// new request.
				StockRealtimeCache.getInstance().putStock(stockRealtime);
				// Rows are matched by comparing their order number with the quote's code.
				updateRealtime(stockRealtime.getCode(), stockRealtime);
				updateTotalProfit();
				break;
			}
			default:
				break;
			}

			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	private void requestQuote(String code,String time){
		// Any exception while building or sending the request is printed and swallowed, so the
		// caller's loop moves on to the next stock.
		try {
			Stock stock = new Stock(code,time);
			if (dataCenter != null) {
				dataCenter.requestStockUpdate(stock, dataHandler, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the header to total profit times 100 over total sell price, but only once every stock
	 * has a close price.
	 */
	protected void updateTotalProfit() {
		int len = holdingStocks.size();
		boolean allStop = true;
		for (int i = 0; i < len; i++) {
			HoldingStock holdingStock = holdingStocks.get(i);
			// Any null entry, or any stock still lacking a close price, leaves the header
			// untouched. This also ensures the second loop never meets a null entry.
			if( holdingStock==null || holdingStock.getClosePrice() == null ){
				allStop = false;
			}
		}
		if (allStop) {
			BigDecimal sumProfit = new BigDecimal(0); //总盈亏
			BigDecimal sumSellPrice = new BigDecimal(0); //总买入额
			// Set when at least one stock is not settled. If all are settled, the header shows
			// dashes instead of a percentage.
			boolean hasHolding = false;
			for (int i = 0; i < len; i++) {
				HoldingStock holdingStock = holdingStocks.get(i);
				// Every branch adds the sell price to the denominator.
				BigDecimal sellPrice = BigDecimal.valueOf(holdingStock.getSellPrice()); 
				// Settled and expired stocks add their holding profit, while the remaining ones
				// add their income amount.
				if (holdingStock.isSettled()) {
					BigDecimal holdingProfit = new BigDecimal(holdingStock.getHoldingProfit());
					sumProfit = sumProfit.add(holdingProfit);
					sumSellPrice = sumSellPrice.add(sellPrice);
				} else {
					hasHolding = true;
					if (holdingStock.isExpired()) {
						// 到期卖出股票
						BigDecimal holdingProfit = new BigDecimal(holdingStock.getHoldingProfit());
						sumProfit = sumProfit.add(holdingProfit);
						sumSellPrice = sumSellPrice.add(sellPrice);
					} else {
						// 未到期股票
						BigDecimal incomeAmount = new BigDecimal(holdingStock.getIncomeAmount());
						sumProfit = sumProfit.add(incomeAmount);
						sumSellPrice = sumSellPrice.add(sellPrice);
					}
				}
			}
			// Also reached with an empty list, since allStop starts true and no stock sets
			// hasHolding.
			if (!hasHolding) {
				Log.d(TAG, "全部停牌");
				// 所有股票都停牌，显示“--”
				signView.setVisibility(View.INVISIBLE);
				profitPercentView.setText("--");
				stateInfoLayout.setBackgroundResource(R.drawable.background_10);
			} else {
				// For example, profits of 30 and -10 over sell prices of 400 and 600 give
				// 20*100/1000 = 2.00 (scale 2, half-even), before formatting and the % sign.
				String incomePercent = Util.formatDecimal(String.valueOf(sumProfit.multiply(new BigDecimal(100)).divide(sumSellPrice, 2,RoundingMode.HALF_EVEN))) + "%";
				// A leading minus moves into signView, so profitPercentView shows only the
				// magnitude; the background drawable is chosen by sign.
				if(incomePercent.charAt(0)=='-'){
					profitPercentView.setText(incomePercent.substring(1));
					signView.setText("-");
					signView.setVisibility(View.VISIBLE);
					stateInfoLayout.setBackgroundResource(R.drawable.background_07);
				}else{
					profitPercentView.setText(incomePercent);
					signView.setText("");
					signView.setVisibility(View.VISIBLE);
					stateInfoLayout.setBackgroundResource(R.drawable.background_06);
				}
				
			}
		}
	}
	/**
	 * Writes the quote into every holding whose order number matches and rebinds its row. This
	 * relies on row i of earningsRankLayout belonging to holdingStocks entry i.
	 */
	protected void updateRealtime(String code, StockRealtime stockRealtime) {
		int len = holdingStocks.size();
		for(int i = 0; i < len; i++){
			HoldingStock holdingStock = holdingStocks.get(i);
			if(holdingStock.getOrderNo().equals(code)){
				holdingStock.setClosePrice(stockRealtime.getNewPrice());
				holdingStock.setCategory(stockRealtime.getTradeStatus());
				View view = earningsRankLayout.getChildAt(i);
				TextView closePriceView = (TextView) view.findViewById(R.id.tv_stock_price);
				TextView profitPercentView = (TextView) view.findViewById(R.id.tv_stock_profit);
				bindStockItemViews(closePriceView, profitPercentView, holdingStock);
			}
		}
		
	}
	/**
	 * Fills a row's price and percentage. Settled stocks show the stop text and dashes instead.
	 */
	private void bindStockItemViews(TextView closePriceView,
			TextView profitPercentView, HoldingStock holdingStock) {
		// The fee is the reference price here: a new price above, below or equal to it picks red,
		// green or grey.
		BigDecimal nowPrice = BigDecimal.valueOf(holdingStock.getClosePrice());
		BigDecimal openPrice = BigDecimal.valueOf(holdingStock.getFee());
		BigDecimal buyPrice = BigDecimal.valueOf(holdingStock.getSellPrice());
		String incomePercent = null;
		if (holdingStock.isSettled()) {
			profitPercentView.setText(R.string.stock_stop);
			profitPercentView.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
			closePriceView.setText("--");
		} else {
			StringBuffer stringBuffer = new StringBuffer();
			// The percentage is income amount times 100 over sell price, at scale 2 with half-even
			// rounding; for example, income 15 over sell price 200 gives 7.50.
			BigDecimal profitPercent =  new BigDecimal(holdingStock.getIncomeAmount()).multiply(new BigDecimal(100)).divide(buyPrice,2,RoundingMode.HALF_EVEN); //收益比例
			if (nowPrice.compareTo(openPrice) == 1) {
				// 股价上涨
				incomePercent = "+" + profitPercent+"%"; 
				profitPercentView.setText(incomePercent);
				stringBuffer.append("<font color='#F2283A'>");
				profitPercentView.setBackgroundResource(R.drawable.red_rounded_corner_bg);

			} else if (nowPrice.compareTo(openPrice) == -1) {
				// 股票下跌
				incomePercent = profitPercent + "%";
				profitPercentView.setText(incomePercent);
				stringBuffer.append("<font color='#07BA43'>");
				profitPercentView.setBackgroundResource(R.drawable.green_rounded_corner_bg);
			} else {
				incomePercent = profitPercent + "%";
				profitPercentView.setText(incomePercent);	
				stringBuffer.append("<font color='#6E6E6E'>");
				profitPercentView.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
			}
			// The price text is wrapped in a font tag of the chosen colour and rendered through
			// Html.fromHtml.
			stringBuffer.append(Util.formatDecimal(holdingStock.getClosePrice())).append("</font>");
			
			closePriceView.setText(Html.fromHtml(stringBuffer.toString()));
		}
	
		
	}
	/**
	 * Builds the row for stocks[i] and appends it to both holdingStocks and earningsRankLayout,
	 * which keeps their indices aligned.
	 */
	private void addStockItem(List<HoldingStock> stocks, int i) {
		final HoldingStock stock = stocks.get(i);
		holdingStocks.add(stock);
		View stockItemView = LayoutInflater.from(this).inflate(R.layout.adapter_rank_person_stock_item,null);
		 TextView stockNameView = (TextView) stockItemView.findViewById(R.id.tv_stock_name);
		 TextView stockCodeView = (TextView) stockItemView.findViewById(R.id.tv_stock_code);
		 TextView closePriceView = (TextView) stockItemView.findViewById(R.id.tv_stock_price);
		 TextView profitPercentView = (TextView) stockItemView.findViewById(R.id.tv_stock_profit);
		 LinearLayout itemLine = (LinearLayout) stockItemView.findViewById(R.id.item_line);
		 // The divider under the last row is hidden.
		 if (i==stocks.size()-1) {
			 itemLine.setVisibility(View.GONE);
		}
		stockNameView.setText(stock.getDealNo());
		stockCodeView.setText(stock.getOrderNo());
		// A cached quote fills the row at once. Otherwise the row stays unbound until the quote
		// reply reaches dataHandler.
		StockRealtime stockRealtime = StockRealtimeCache.getInstance().getStock(stock.getOrderNo());
		if (stockRealtime!=null) {
			stock.setClosePrice(stockRealtime.getNewPrice());
			stock.setCategory(stockRealtime.getTradeStatus());
			bindStockItemViews(closePriceView, profitPercentView, stock);
		}else{
			requestQuote(stock.getOrderNo(), stock.getCreateTime());
		} 
		
		 // Tapping a row opens the sale screen with this stock in follow_buy mode; its result
		 // arrives in onActivityResult.
		 stockItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RankPersonHoldingActivity.this,StockSaleActivity.class);
					intent.putExtra("stock", stock);
					intent.putExtra("buy_or_sell", "follow_buy");
					startActivityForResult(intent, 0);
				}
		 });
		earningsRankLayout.addView(stockItemView);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 90002 is acted on, whether it comes from the sale or the search screen:
		// it is passed back to this activity's caller with its data, and this screen closes.
		switch (resultCode) {
		case 90002:
			setResult(90002,data);
			finish();
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The bottom bar and the record section only show a toast.
		case R.id.ll_buttom:
			ToastUtil.show("敬请期待");
			break;
		case R.id.fixed_rank_person_middle_record:
			ToastUtil.show("敬请期待");
			break;
		case R.id.iv_search:
            Intent searchIntent = new Intent(RankPersonHoldingActivity.this,StockSearchActivity.class);
            startActivityForResult(searchIntent, 0);
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(updateReceiver);
	}
}
