/*
 * Order screen for a commodity product, with a market-price page and a limit-price page in a
 * ViewPager kept in step with a two-part tab switcher. onCreate starts a fund query and a
 * commodity-info query whose results are pushed into both pages; initData builds the pages from
 * the launch bundle, and initViews wires the switcher, pager, tips and confirm button. Confirm, or
 * the buy button of the five-level price dialog, reads values from the page matching the checked
 * tab, validates them in submitOrder and sends them through EntrustQuery. Confirming the result
 * dialog sets RESULT_OK and finishes, and the QuotaPoller feeding the price dialog has its
 * repeating turned off on dismiss and on destroy.
 */
package com.talrivex.magnifier.activity.commodity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.volley.VolleyRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentListAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.factory.FiveLevelQuotaFactory;
import com.talrivex.magnifier.fragment.commodity.CommodityPayConfigFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;
import com.talrivex.magnifier.model.newmodel.commodity.Fund;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.presenter.EntrustQuery;
import com.talrivex.magnifier.presenter.QuotaPoller;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;
import com.miberio.magnifier.widget.TabSwitcher;
import com.miberio.magnifier.widget.TabSwitcher.OnTabSwitchListener;
import com.miberio.magnifier.widget.TabSwitcher.Part;
import com.miberio.magnifier.widget.dialog.ConfirmDialog;
import com.miberio.magnifier.widget.dialog.FiveLevelDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大宗商品下单页面
 */
public class CommodityPayActivity extends CommodityQuotaActivity implements
		EntrustQuery.EntrustListener, QuotaPoller.QuotaListener {

	/**
	 * Page 0 is buyFragment (Left tab) and page 1 is sellFragment (Right tab), as set up in
	 * formatPrice.
	 */
	private ViewPager viewPager;

	/**
	 * Page 0, built in initData with flag 1; the count, stop-loss and stop-profit readers use it
	 * when the Left part is checked.
	 */
	private CommodityPayConfigFragment buyFragment;

	/**
	 * Page 1, built with flag 0; the price, count and stop readers use it when the Right part is
	 * checked.
	 */
	private CommodityPayConfigFragment sellFragment;

	/**
	 * Created on the first successful five-level quote and reused afterwards; while it is null,
	 * onStart shows a progress dialog.
	 */
	private FiveLevelDialog fiveLevelDialog;

	private TabSwitcher tabSwitcher;

	private Button confirmButton;

	/** 五档轮询器 */
	private QuotaPoller pricePresenter;

	/**
	 * Visible only while page 0 is selected.
	 */
	private TextView tipsView;

	/** 启动bundle */
	private static Bundle buildArguments(Product product,
			FuturesQuotaData quotaData, boolean isBuy) {
		// One bundle is shared by both pages; isBuy true becomes orientation 0 and false becomes
		// 1.
		Bundle arg = new Bundle();
		arg.putSerializable("product_product", product);
		arg.putInt("ORIENTATION", isBuy ? 0 : 1);
		arg.putSerializable("QUOTA_DATA", quotaData);
		return arg;
	}

	public static void start(Activity activity, Product product,
			FuturesQuotaData quotaData, boolean isBuy) {
		Intent intent = new Intent(activity, CommodityPayActivity.class);
		intent.putExtra("BUNDLE", buildArguments(product, quotaData, isBuy));
		// Opened for a result with request code 1652; subscribeQuota later sets RESULT_OK before
		// finishing.
		activity.startActivityForResult(intent, 1652);
	}

	@Override
	public void initData() {
		super.initData();
		// Both pages get the same launch bundle and differ only in the second argument; they must
		// exist before initViews adds them to the pager.
		Bundle arg = getIntent().getBundleExtra("BUNDLE");
		buyFragment = CommodityPayConfigFragment.newInstance(arg, 1);
		sellFragment = CommodityPayConfigFragment.newInstance(arg, 0);
	}

	@Override
	public void initViews(View root) {
		super.initViews(root);
		// The switcher and the pager refer to each other in their listeners, and the pager
		// listener also uses tipsView, which initPayViews assigns.
		unsubscribeQuota();
		formatPrice();
		initPayViews();
	}

	@Override
	protected void updateQuota(FuturesQuotaData quotaData) {
		// Each quote goes to both pages, so the page not on screen is current when the user
		// switches to it.
		super.updateQuota(quotaData);
		if (buyFragment != null) {
			buyFragment.setQuotaData(quotaData);
		}
		if (sellFragment != null) {
			sellFragment.setQuotaData(quotaData);
		}
	}

	private void applyCommodityInfo(CommodityInfo info) {
		// Both pages receive the same info through onInfoUpdated and setCommodityInfo.
		if (buyFragment != null) {
			buyFragment.onInfoUpdated(info);
		}
		buyFragment.setCommodityInfo(info);

		if (sellFragment != null) {
			sellFragment.onInfoUpdated(info);
		}
		sellFragment.setCommodityInfo(info);
	}

	private void submitOrder(CommodityPayData d) {
		// Checks run in order: a Right-tab order with price <= 0 fails first, then a count <= 0,
		// then the stops. Both stops set or both unset is accepted, and exactly one set is
		// rejected. For example, downPrice 5 with upPrice 0 shows the message asking for the up
		// side, and the order is not sent. Left-tab orders skip the price check.
		if (tabSwitcher.getCheckedPart() == Part.Right && d.getPrice() <= 0) {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.showMessage("\u8bf7\u8bbe\u7f6e\u597d\u9650\u4ef7\u518d\u4e0b\u5355");
		} else if (d.getTradeCount() <= 0) {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.showMessage("请设置好手数再下单");
		} else if (d.getUpPrice() <= 0 || d.getDownPrice() <= 0) {
			if (d.getDownPrice() > 0) {
				MessageDialog.Builder builder = new MessageDialog.Builder(this);
				builder.showMessage("请设置止盈");
			} else if (d.getUpPrice() > 0) {
				MessageDialog.Builder builder = new MessageDialog.Builder(this);
				builder.showMessage("请设置止损");
			} else {
				EntrustQuery pay = new EntrustQuery(d);
				// getOrderSide gives 1 for the Left part and 0 for the Right part.
				pay.queryEntrust(getOrderSide(), this);
			}
		} else {
			EntrustQuery pay = new EntrustQuery(d);
			pay.queryEntrust(getOrderSide(), this);
		}
	}

	@Override
	public void onStart2(Request request) {
		// onStart2, onFailure2 and onSuccess2 serve the entrust request; the plain onStart,
		// onFailure and onSuccess serve the five-level quote fetch.
		ProgressDialog.showProgress(this);
		SimpleLogger.log("onPayStart", ((VolleyRequest) request).getRequestInfo());
	}

	@Override
	public void onFailure2(VolleyError error) {
		ProgressDialog.dismissProgress();
		// A ResponseError shows its own message; any other error shows the generic submit-failed
		// string.
		if (error instanceof ResponseError) {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.showMessage(error.getMessage());
		} else {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.showMessage(R.string.submit_failed);
		}
		SimpleLogger.log("onPayFailure", error.getMessage());
	}

	@Override
	public void onSuccess2(Response<Wrapper<Entrust>> response) {
		ProgressDialog.dismissProgress();
		SimpleLogger.log("onPaySuccess", response.getData().getData().get(0));
		// The result dialog offers two paths: viewing orders opens the orders screen at tab 1, and
		// confirming calls subscribeQuota, which sets RESULT_OK and finishes.
		new ConfirmDialog(this)
				.setOnViewOrdersListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommodityOrdersActivity.start(CommodityPayActivity.this, product, 1);
					}
				})
				.setOnConfirmListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								subscribeQuota();
							}
						}).showMessage(response.getMsg());

	}

	/** 五档行情 */
	public void view5LeverQuota(View v) {
		// Without a product nothing happens. An unknown market status still requests quotes, while
		// a known status requests them only when salable and otherwise shows the market status
		// dialog.
		if (product != null) {
			if (futuresStatus != null) {
				if (futuresStatus.isSalable()) {
					requestFiveLevelQuota();
				} else {
					showMarketStatusDialog();
				}
			} else {
				requestFiveLevelQuota();
			}
		}
	}

	/** 交易协议 */
	public void viewProtocol(View view) {
	}

	private void unsubscribeQuota() {
		// Choosing a part moves the pager; the pager's own listener checks the matching part,
		// which keeps the two in step in both directions.
		tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
		tabSwitcher.setTabTexts(R.string.market_price, R.string.limit_price);
		tabSwitcher.setTextColor(R.color.gold_black_text_selector);
		tabSwitcher.setTabBackgrounds(R.drawable.gold_tab_switcher_left_selector,
				R.drawable.gold_tab_switcher_right_selector);
		tabSwitcher.setOnTabSwitchListener(new OnTabSwitchListener() {
			@Override
			public void onTabSwitch(TabSwitcher switcher, Part part) {
				if (part == Part.Left) {
					viewPager.setCurrentItem(0);
				} else if (part == Part.Right) {
					viewPager.setCurrentItem(1);
				}
			}
		});
	}

	private void formatPrice() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// List order fixes the page indexes: buyFragment is 0 and sellFragment is 1.
		List<Fragment> list = new ArrayList<>();
		list.add(buyFragment);
		list.add(sellFragment);

		FragmentListAdapter adapter = new FragmentListAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// tipsView is assigned after this listener is registered; the listener only runs
				// when a page is selected later.
				if (position == 0) {
					tabSwitcher.setCheckedPart(Part.Left);
					tipsView.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					tabSwitcher.setCheckedPart(Part.Right);
					tipsView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initPayViews() {
		tipsView = (TextView) findViewById(R.id.tv_tips_above);
		// The tip is formatted with the string "买入" as its argument.
		tipsView.setText(getString(R.string.refer_price_tip, "买入"));

		CheckBox protocolCb = (CheckBox) findViewById(R.id.agree_protocol_cb);
		// While unchecked, confirm is disabled; setTradeEnabled also sets the enabled state, so
		// whichever runs last decides.
		protocolCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					// This runs only on later toggles, by which time confirmButton is assigned
					// just below.
					confirmButton.setEnabled(isChecked);
			}
		});

		confirmButton = (Button) findViewById(R.id.confirm_bt);
		updateConfirmButton();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the session has no commodity user, the click builds no order and does
				// nothing.
				CommodityUser user = CommodityUser.getUser(UserSession
						.getInstance().getUserSecret());
				if (user != null) {
					CommodityPayData d = new CommodityPayData(user.getToken());
					d.setTraderId(user.getTraderId());
					d.setBuyOrSal(getDirectionCode());
					d.setWareId(product.getInstrumentID());
					// getPrice follows the checked tab: Left uses getOrderPrice, and Right uses
					// the limit page's current price.
					d.setPrice(getPrice());
					d.setNum(getNum());
					d.setDownPrice(getDownPrice());
					d.setUpPrice(getUpPrice());
					submitOrder(d);
				}
			}
		});
	}

	private void updateConfirmButton() {
		// Only orientation 0 or 1 sets a text and background; any other value leaves the button as
		// it is.
		if (orientation == 0) {
			confirmButton.setText("看多买入");
			confirmButton.setBackgroundResource(R.drawable.button_buy_long);
		} else if (orientation == 1) {
			confirmButton.setText("看空买入");
			confirmButton.setBackgroundResource(R.drawable.button_buy_short);
		}
	}

	/**
	 * Returns -1 when the switcher is missing or neither part is checked.
	 */
	private int getOrderSide() {
		if (tabSwitcher != null) {
			if (tabSwitcher.getCheckedPart() == Part.Left) {
				return 1;
			} else if (tabSwitcher.getCheckedPart() == Part.Right) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Returns -1 when no part is checked, or on the Right part when sellFragment is null; the -1
	 * fails submitOrder's price check only for Right-tab orders.
	 */
	private double getPrice() {
		if (tabSwitcher != null) {
			if (tabSwitcher.getCheckedPart() == Part.Left) {
				return getOrderPrice();
			} else if (tabSwitcher.getCheckedPart() == Part.Right) {
				// 限价
				if(sellFragment != null){
					return sellFragment.getCurrentPrice();
				}
			}
		}
		return -1;
	}

	/**
	 * The count and stop readers use the same tab mapping; a -1 count fails submitOrder's count
	 * check before the stops are looked at.
	 */
	private int getNum() {
		if (tabSwitcher != null) {
			if (tabSwitcher.getCheckedPart() == Part.Left) {
				return buyFragment.getCount();
			} else if (tabSwitcher.getCheckedPart() == Part.Right) {
				return sellFragment.getCount();
			}
		}
		return -1;
	}

	private double getDownPrice() {
		if (tabSwitcher != null) {
			if (tabSwitcher.getCheckedPart() == Part.Left) {
				return buyFragment.getStopLossPrice();
			} else if (tabSwitcher.getCheckedPart() == Part.Right) {
				// 限价
				return sellFragment.getStopLossPrice();
			}
		}
		return -1;
	}

	private double getUpPrice() {
		if (tabSwitcher != null) {
			if (tabSwitcher.getCheckedPart() == Part.Left) {
				return buyFragment.getStopProfitPrice();
			} else if (tabSwitcher.getCheckedPart() == Part.Right) {
				// 限价
				return sellFragment.getStopProfitPrice();
			}
		}
		return -1;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_commodity_pay;
	}

	@Override
	public void setTradeEnabled(boolean isTradable) {
		// When closed, the button shows the closed text on a disabled background; reopening
		// restores the direction text and background through updateConfirmButton.
		confirmButton.setEnabled(isTradable);
		if (!isTradable) {
			confirmButton.setText(getString(R.string.trade_status_close));
			confirmButton.setBackgroundResource(R.drawable.button_default_disable_shape);
		} else {
			updateConfirmButton();
		}
	}

	@Override
	public void onStart(Request request) {
		// Progress shows only for the first fetch; once the dialog exists, later polls update it
		// without a spinner.
		if (fiveLevelDialog == null) {
			ProgressDialog.showProgress(this);
		}
	}

	@Override
	public void onFailure(VolleyError error) {
		ProgressDialog.dismissProgress();
	}

	@Override
	public void onSuccess(Response<FiveLevelQuota> response) {
		ProgressDialog.dismissProgress();
		// The first response builds the dialog from the current orientation and a product-based
		// factory; later responses update it only while it is showing.
		if (fiveLevelDialog == null) {
			fiveLevelDialog = new FiveLevelDialog(
					CommodityPayActivity.this,
					response.getData(),
					orientation,
					new FiveLevelQuotaFactory(product));
			fiveLevelDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (pricePresenter != null) {
								// Stops repeated polling while the dialog is hidden;
								// requestFiveLevelQuota turns it back on when the dialog is shown
								// again.
								pricePresenter.setRepeating(false);
							}
						}
					});
			// 设置按钮
			fiveLevelDialog.setConfirmButton("买入",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							CommodityUser user = CommodityUser
									.getUser(UserSession
											.getInstance()
											.getUserSecret());
							if (user != null) {
								CommodityPayData d = new CommodityPayData(
										user.getToken());
								d.setTraderId(user
										.getTraderId());
								d.setBuyOrSal(getDirectionCode());
								d.setWareId(product
										.getInstrumentID());
								// A dialog order uses the price picked in the dialog instead of
								// getPrice, while count and stops still come from the checked
								// tab's page.
								d.setPrice(fiveLevelDialog.getSelectedPrice());
								d.setNum(getNum());
								d.setDownPrice(getDownPrice());
								d.setUpPrice(getUpPrice());
								submitOrder(d);
							}
						}
					});

			fiveLevelDialog.show();
		} else {
			// 重新设置数据
			if (fiveLevelDialog.isShowing()) {
				// 更新
				fiveLevelDialog.updateData(response.getData());
			}
		}
	}

	protected void subscribeQuota() {
		// Reached from the confirm button of the order result dialog.
		setResult(RESULT_OK);
		finish();
	}

	private void requestFiveLevelQuota() {
		// An existing dialog is shown again and repeating resumes. Otherwise one poller is
		// created, reused on later calls, and started with an interval of 500, with this activity
		// receiving the results.
		if (fiveLevelDialog != null) {
			if (!fiveLevelDialog.isShowing()) {
				fiveLevelDialog.show();
				if (pricePresenter != null) {
					pricePresenter.setRepeating(true);
				}
			}
		} else {
			if (pricePresenter == null) {
				pricePresenter = new QuotaPoller(product.getInstrumentCode());
			}
			pricePresenter.startPolling(500L).fetch(this);
		}
	}

	/** 查询资金 */
	private void queryFund() {
		CommodityUser user = CommodityUser.getUser(UserSession.getInstance()
				.getUserSecret());

		// Skipped when the session has no commodity user, and the pages then get no fund.
		if (user != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", user.getToken());
			params.put("traderId", user.getTraderId());

			Type type = new TypeToken<Response<Wrapper<Fund>>>() {
			}.getType();

			RequestBuilder2.create(ApiConfig.buildUrl("/cots/cots/queryFund"))
					.method(1)
					.params(params)
					.type(type)
					.callback(new RequestBuilder2.RequestCallback<Response<Wrapper<Fund>>>() {
						@Override
						public void onStart(Request request) {
							SimpleLogger.log("queryFund#onRequestStart",
									((VolleyRequest) request).getRequestInfo());
						}

						@Override
						public VolleyError createError(
								Response<Wrapper<Fund>> response) {
							// A null response becomes an EmptyDataError; any other response is
							// wrapped in a ResponseError.
							return response != null ? new ResponseError(
									response) : new EmptyDataError(response);
						}

						@Override
						public void onSuccess(
								Response<Wrapper<Fund>> response) {
							// Only the first fund entry is used, and the same entry goes to both
							// pages.
							Fund fund = response.getData().getData()
									.get(0);
							if (buyFragment != null) {
								buyFragment.setFund(fund);
							}
							if (sellFragment != null) {
								sellFragment.setFund(fund);
							}
						}

						@Override
						public void onFailure(Throwable error) {

						}

						@Override
						public boolean isValid(
								Response<Wrapper<Fund>> response) {
							// A response counts as valid only when it is non-null, flagged
							// successful and carries data.
							return response != null
									&& response.isSuccess()
									&& response.getData() != null;
						}
					}).send();
		}
	}

	/** 根据不同商品,查询不同的商品信息 */
	private void queryCommodityInfo() {
		CommodityUser user = CommodityUser.getUser(UserSession.getInstance()
				.getUserSecret());

		if (user != null) {
			Map<String, Object> params = new HashMap<>();
			params.put("token", user.getToken());
			params.put("traderId", user.getTraderId());
			// wareId is the product's instrument ID, the same value an order sends as its wareId.
			params.put("wareId", product.getInstrumentID());

			Type type = new TypeToken<Response<Wrapper<CommodityInfo>>>() {
			}.getType();

			RequestBuilder2.create(ApiConfig.buildUrl("/cots/cots/querySingleInfo"))
					.method(1)
					.params(params)
					.type(type)
					.callback(new RequestBuilder2.RequestCallback<Response<Wrapper<CommodityInfo>>>() {
						@Override
						public void onStart(Request request) {
							SimpleLogger.log("queryCommodityInfo#onRequestStart",
									((VolleyRequest) request).getRequestInfo());
						}

						@Override
						public VolleyError createError(
								Response<Wrapper<CommodityInfo>> response) {
							return response != null ? new ResponseError(
									response) : new EmptyDataError(response);
						}

						@Override
						public void onSuccess(
								Response<Wrapper<CommodityInfo>> response) {
							CommodityInfo info = response.getData().getData()
									.get(0);
							// A null first entry is skipped, and the pages keep their previous
							// info.
							if (info != null) {
								SimpleLogger.log(
										"queryCommodityInfo#onRequestSuccess",
										info);
								applyCommodityInfo(info);
							}
						}

						@Override
						public void onFailure(Throwable error) {

						}

						@Override
						public boolean isValid(
								Response<Wrapper<CommodityInfo>> response) {
							return response != null
									&& response.isSuccess()
									&& response.getData() != null;
						}
					}).send();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both queries run once per creation; their results arrive later and are written into both
		// pages.
		queryFund();
		queryCommodityInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The poller exists only if five-level quotes were requested; this stops its repeating
		// when the screen is destroyed.
		if (pricePresenter != null) {
			pricePresenter.setRepeating(false);
		}
	}
}
