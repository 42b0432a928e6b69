/*
 * Shows a page of industry blocks under two index quote rows. onCreate binds the views in
 * initViews, then initData sets up the adapter and refresh listeners and asks the shared
 * QuoteRequester for the first ten blocks and for two index quotes. Replies reach three Handlers.
 * The block Handler appends rows to blockModels, the list shared by the adapter and the item click
 * listener, then moves loadedCount forward and resizes the list. Each pull-down header refresh
 * asks for the next ten blocks, starting at loadedCount.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.HotIndustryAdapter;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.QuoteRequester;
import com.talrivex.magnifier.model.StockBlockModel;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 热门行业
 * 
 */
public class StockHotIndustryActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/** 热门行业数据列表 */
	private ListView industryListView;

	/** 到顶部刷新 */
	private PullToRefreshView refreshView;

	/** 标题栏标题 */
	private TextView titleView;
	
	/** 上证指数 */
	private TextView shIndexView;
	
	/** 深证成指 */
	private TextView szIndexView;
	
	/** 上证指数颜色View */
	private View shStateView;
	
	/** 深证成指颜色View */
	private View szStateView;
	
	/** 搜索按钮 */
	private ImageView searchIcon;

	/** 数据请求的内容 */
	private QuoteRequester dataRequester;

	/** 行业的基础数据 */
	List<StockBlockModel> blockModels = new ArrayList<StockBlockModel>();
	
	/** 行业的适配器 */
	private HotIndustryAdapter industryAdapter;

	/** 记录已加载的数据量 */
	private int loadedCount = 0;

	/** 记录行业数据线程消息 */
	private Handler hotListHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Drops replies that arrive while the activity is finishing, so no view is touched
			// after that.
			if (isFinishing()) {
				return false;
			}
			// Ends the header spinner before the null check, so an empty or null reply still stops
			// it.
			refreshView.onHeaderRefreshComplete();
			if (msg == null || msg.obj == null) {
				return false;
			}
			switch (msg.what) {
			case 5001:
				DataCenterMessage dataCenter = (DataCenterMessage) msg.obj;
				// The payload is read as a list of realtime quotes, one per industry block.
				ArrayList<StockRealtime> realTimes = (ArrayList<StockRealtime>) dataCenter
						.getValue(null);
				int size = realTimes.size();
				for (int i = 0; i < size; i++) {
					StockRealtime stockRealData = realTimes.get(i);
					// Null entries are skipped but still counted in size, so they still advance
					// loadedCount.
					if (stockRealData != null) {
						StockBlockModel blockModel = new StockBlockModel();
						blockModel.setBlockName(stockRealData.getName());//设置板块名称
						blockModel.setChangePercent(FinancialUtil
								.formatPercent(stockRealData
										.getPriceChangePercent()));//板块涨跌幅
						blockModel
								.setBlockCode(stockRealData.getCode());//板块编码
						blockModel
								.setFallCount(stockRealData.FallCount);//下跌个数
						blockModel
								.setRiseCount(stockRealData.RiseCount);//上涨个数
						blockModel
								.setTotalStocks(stockRealData.TotalStocks);//总股数
						
						blockModel.setChange(FinancialUtil.formatPrice(stockRealData.getPriceChange()));
						blockModel.setPrice(String.valueOf(stockRealData.getNewPrice()));
						// Only the first rise-leading stock is used; if there is none, the model's
						// stock code and name stay unset.
						ArrayList<StockRealtime> leadingStocks = stockRealData.RiseLeadingStocks;
						if (leadingStocks != null && !leadingStocks.isEmpty() && leadingStocks.get(0) != null) {
							blockModel.setStockCode(leadingStocks.get(0).getCode());// 得到领涨股 code
							blockModel.setStockName(leadingStocks.get(0).getName());// 得到领涨股 name
						}
						// Rows are only appended and never cleared, so each refresh adds to the
						// rows already shown.
						blockModels.add(blockModel);
					}
				}
				// Example: ten entries with two nulls add eight rows, yet loadedCount grows by
				// ten.
				if (size > 0) {
					industryAdapter.setData(blockModels);
					industryAdapter.notifyDataSetChanged();
					// loadedCount is the start index of the next requestByIndex call.
					loadedCount += size;
					// Runs after notifyDataSetChanged so the measured rows match the new data.
					adjustListHeight();
				} else {
					// An empty page shows a toast instead of changing the list.
					ToastUtil.show(R.string.cant_get_data);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	/** 记录上证指数线程消息 */
	private Handler shQuoteHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null || msg.obj == null) {
				return false;
			}
			switch (msg.what) {
				case 3001:
					DataCenterMessage dataCenter = (DataCenterMessage) msg.obj;
					// The index quote reply carries a single StockRealtime, not a list.
					StockRealtime stockRealData = dataCenter.getValue(null);
					String priceChangeStr = "";
					double priceChange = stockRealData.getPriceChange();
					// A change of exactly zero counts as a rise, so it gets the red bar and a "+"
					// sign.
					if (priceChange >= 0) {
						priceChangeStr = "+";
						shStateView.setBackgroundResource(R.color.stock_red);
					} else {
						shStateView.setBackgroundResource(R.color.stock_green);
					}
					// Text is new price, change and change percent, joined by two spaces; the "+"
					// is only added when the change is not negative.
					shIndexView.setText(FinancialUtil.formatPrice(stockRealData
							.getNewPrice())
							+ "  "
							+ priceChangeStr
							+ FinancialUtil.formatPrice(stockRealData.getPriceChange())
							+ "  "
							+ priceChangeStr
							+ FinancialUtil.formatPercent(stockRealData
									.getPriceChangePercent()));
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	/** 记录深证成指线程消息 */
	private Handler szQuoteHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null || msg.obj == null) {
				return false;
			}
			switch (msg.what) {
				case 3001:
					DataCenterMessage dataCenter = (DataCenterMessage) msg.obj;
					StockRealtime stockRealData = dataCenter.getValue(null);
					String priceChangeStr = "";
					// Mirrors the Shanghai handler, but writes to the Shenzhen views.
					double priceChange = stockRealData.getPriceChange();
					if (priceChange >= 0) {
						priceChangeStr = "+";
						szStateView.setBackgroundResource(R.color.stock_red);
					} else {
						szStateView.setBackgroundResource(R.color.stock_green);
					}
					szIndexView.setText(FinancialUtil.formatPrice(stockRealData
							.getNewPrice())
							+ "  "
							+ priceChangeStr
							+ FinancialUtil.formatPrice(stockRealData.getPriceChange())
							+ "  "
							+ priceChangeStr
							+ FinancialUtil.formatPercent(stockRealData
									.getPriceChangePercent()));
				break;

			default:
				break;
			}
			return false;
		}
	});

	/***
	 * 动态调整ListView
	 */
	private void adjustListHeight() {
		// Sets the list height to the sum of all row heights, so the list can show every row
		// without its own scrolling.
		int totalHeight = 0;
		int adapterCount = industryAdapter.getCount();
		for (int i = 0; i < adapterCount; i++) {
			// Each row is inflated fresh, with no recycled view, only so it can be measured.
			View listItem = industryAdapter.getView(i, null, industryListView);
			// A spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = industryListView.getLayoutParams();
		// One divider sits between each pair of rows. Example: three rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304. The divider count comes from blockModels, not from the
		// adapter count.
		params.height = totalHeight
				+ (industryListView.getDividerHeight() * (blockModels.size() - 1));
		industryListView.setLayoutParams(params);
	}

	protected void initViews() {
		// Must run before initData, which uses industryListView and refreshView.
		industryListView = (ListView) findViewById(R.id.hot_in_lv);
		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.hot_industry);
		shIndexView = (TextView) findViewById(R.id.tv_sh_index);
		szIndexView = (TextView) findViewById(R.id.tv_sz_index);
		shStateView = (View) findViewById(R.id.view_sh_state);
		szStateView = (View) findViewById(R.id.view_sz_state);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);
		findViewById(R.id.ll_sh_stock).setOnClickListener(this);
		findViewById(R.id.ll_sz_stock).setOnClickListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer pull loads nothing; it only closes the footer indicator.
		refreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Asks for the next ten blocks from the current offset; the reply goes to hotListHandler.
		if (dataRequester != null && hotListHandler != null) {
			dataRequester.requestByIndex(loadedCount, 10,
					hotListHandler, null);
		}
	}

	@Override
	public void initData() {
		industryAdapter = new HotIndustryAdapter(this);
		industryListView.setAdapter(industryAdapter);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Sets the "last updated" text once, at setup time.
		refreshView.setLastUpdated(new Date().toLocaleString());
		
		// 热门行业的每项点击事件
		industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes blockModels directly, which relies on the adapter showing
				// rows in the same order as that list.
				StockBlockModel stockBlockModel = blockModels.get(position);
				if (stockBlockModel != null) {
					Intent intent = new Intent(StockHotIndustryActivity.this,
							StockPlateActivity.class);
					intent.putExtra("block_code",
							stockBlockModel.getBlockCode());
					intent.putExtra("block_name",
							stockBlockModel.getBlockName());
					intent.putExtra("block_price",
							stockBlockModel.getPrice()); 
					intent.putExtra("fall_count",
							stockBlockModel.getFallCount());
					intent.putExtra("rise_count",
							stockBlockModel.getRiseCount());
					intent.putExtra("total_stocks",
							stockBlockModel.getTotalStocks());
					intent.putExtra("price_change",
							stockBlockModel.getChange());
					intent.putExtra("price_change_percent", stockBlockModel.getChangePercent());
					// Request code 0; the result is handled in onActivityResult.
					startActivityForResult(intent, 0);
				}
			}
		});
		// The same requester serves the block list and both index quotes.
		dataRequester = H5DataCenter.getInstance();
		if (dataRequester != null) {
			if (hotListHandler != null) {
				dataRequester.requestByIndex(loadedCount, 10,
						hotListHandler, null);
			}

			if (shQuoteHandler != null) {
				// This code pair matches the one the Shanghai row passes to
				// StockMarketExchangeActivity in onClick.
				Stock stock = new Stock("1A0001", "XSHG.MRI");
				dataRequester.requestStock(stock, shQuoteHandler, null);
			}
			
			if (szQuoteHandler != null) {
				// This code pair matches the one the Shenzhen row passes in onClick.
				Stock stock = new Stock("2A01", "XSHE.MRI");
				dataRequester.requestStock(stock, szQuoteHandler, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 90002 is handled: it is passed up to this activity's caller and this screen
		// closes, so a chain of such screens closes in turn.
		switch (resultCode) {
		case 90002:
			setResult(90002, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int clickId = v.getId();
		if (clickId == R.id.iv_search) {
			Intent searchIntent = new Intent(StockHotIndustryActivity.this, StockSearchActivity.class);
			// Started for a result, so a 90002 result from search also closes this page.
			startActivityForResult(searchIntent, 0);
		}else if (clickId == R.id.ll_sh_stock) {
			// The index pages are started without a result, so they cannot close this page.
			intent = new Intent(StockHotIndustryActivity.this, StockMarketExchangeActivity.class);
			intent.putExtra("stock_code", "1A0001");
			intent.putExtra("stock_code_type", "XSHG.MRI");
			intent.putExtra("stock_name", "上证指数");
			startActivity(intent);
		}else if (clickId == R.id.ll_sz_stock) {
			intent = new Intent(StockHotIndustryActivity.this, StockMarketExchangeActivity.class);
			intent.putExtra("stock_code", "2A01");
			intent.putExtra("stock_code_type", "XSHE.MRI");
			intent.putExtra("stock_name", "深证成指");
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_hot_industry);
		
		// initViews must come first, because initData uses the views it binds.
		initViews();
		initData();
	}
}
