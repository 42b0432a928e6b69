/*
 * Shows an agreement screen in one of two modes chosen from the intent. A non-empty contact_type
 * selects contact mode; otherwise a Product extra selects product mode, and every action checks
 * them in that same order. The mode decides the styling, which charges and cooperation pages open
 * in WebViewActivity, the key under which agreement is stored in AppPrefs, and the result code
 * returned. With neither extra the default layout stays, the page links do nothing, and agreeing
 * just finishes without a stored agreement or result.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ServerTime;
import com.miberio.magnifier.utils.DateUtil;

/** 协议确认页面 */
public class StockProtocolActivity extends BaseActivity implements View.OnClickListener {

	/** 合作协议日期 */
	private TextView cooperationDateView;
	/** 费用日期 */
	private TextView chargesDateView;
	/** 费用文字 */
	private TextView chargesTextView;
	/** 合作协议文字 */
	private TextView cooperationTextView;

	private String contactType;

	/** 主layout布局 */
	private RelativeLayout rootLayout;
	/** 顶部layout布局 */
	private RelativeLayout topLayout;
	/** 费用部分的横线 */
	private View chargesLine;
	/** 协议部分的横线 */
	private View cooperationLine;
	/** 底部按钮分割线 */
	private View bottomLine;
	/** 商品 */
	private Product product;

	private void readExtras() {
		contactType = getIntent().getStringExtra("contact_type");
		// Both extras are read every time; when both are present, contact mode wins.
		product = (Product) getIntent().getSerializableExtra("product_product");
		if (!TextUtils.isEmpty(contactType)) {
			applyContactStyle();
		} else if (null != product) {
			applyProductStyle();
		}
	}

	private void applyDefaultStyle() {
		// Product mode uses this style plus its own texts; contact mode sets each of these views
		// the other way.
		rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_gold));
		topLayout.setBackgroundColor(Color.TRANSPARENT);
		cooperationLine.setVisibility(View.VISIBLE);
		chargesLine.setVisibility(View.VISIBLE);
		bottomLine.setVisibility(View.GONE);
	}

	private void applyContactStyle() {
		cooperationLine.setVisibility(View.GONE);
		chargesLine.setVisibility(View.GONE);
		bottomLine.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.welcome_bg));
		topLayout.setBackgroundColor(getResources().getColor(R.color.bg_app_title));
		chargesTextView.setText(getResources().getString(R.string.stock_protocol_charges));
		cooperationTextView.setText(getResources().getString(R.string.stock_protocol_cooperation));
	}

	private void applyProductStyle() {
		applyDefaultStyle();
		chargesTextView.setText(getString(R.string.stock_protocol_charges_future));
		cooperationTextView.setText(getString(R.string.stock_protocol_cooperation_future));
	}

	private void initViews() {
		cooperationDateView = (TextView) findViewById(R.id.stock_cooperation_date);
		chargesDateView = (TextView) findViewById(R.id.stock_charges_date);
		chargesTextView = (TextView) findViewById(R.id.stock_protocol_charges_tv);
		cooperationTextView = (TextView) findViewById(R.id.stock_protocol_cooperation_tv);
		rootLayout = (RelativeLayout) findViewById(R.id.ry_stock_bg);
		chargesLine = findViewById(R.id.line_protocol_charges);
		cooperationLine = findViewById(R.id.line_protocol_cooperation);
		topLayout = (RelativeLayout) findViewById(R.id.stock_top);
		bottomLine = findViewById(R.id.line_btn);

		// A timestamp of -1 means no server time is known, so the date views keep their layout
		// text.
		Long serverTime = ServerTime.getCurrentTimestamp();
		if (serverTime != -1) {
			cooperationDateView.setText(DateUtil.formatDate(serverTime));
			chargesDateView.setText(DateUtil.formatDate(serverTime));
		}
	}

	private void bindClicks() {
		findViewById(R.id.stock_middle_charges).setOnClickListener(this);
		findViewById(R.id.stock_middle_cooperation).setOnClickListener(this);
		findViewById(R.id.btn_stock_agree).setOnClickListener(this);
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(contactType)) {
			// If neither branch calls setResult, the caller gets Android's default cancelled
			// result.
			setResult(90008, intent);
		} else if (null != product) {
			setResult(90009, intent);
		}
		finish();
	}

	private void trackAgree() {
		if (!TextUtils.isEmpty(contactType)) {
			// Agreement is stored under the user's secret, with a fixed tag for contact mode or
			// the upper-cased instrument code for product mode.
			AppPrefs.getInstance().setProtocolAgreed(UserSession.getInstance().getUserSecret(), "hall_holding");
		} else if (null != product) {
			AppPrefs.getInstance().setProtocolAgreed(UserSession.getInstance().getUserSecret(),
					product.getInstrumentCode().toUpperCase());
		}
	}

	private void openCooperationProtocol() {
		if (!TextUtils.isEmpty(contactType)) {
			// Contact mode joins the host and path directly, while product mode builds its URL
			// through ApiConfig.buildUrl.
			WebViewActivity.openWeb(this, "交易合作协议",
					ApiConfig.getHost() + ApiConfig.ApiURL.COOPERATION_PROTOCOL);
		} else if (null != product) {
			WebViewActivity.openWeb(this, getString(R.string.help_protocol),
					ApiConfig.buildUrl(ApiConfig.ApiURL.FUTURE_COOPERATION_PROTOCOL));
		}
	}

	private void openChargesStandard() {
		if (!TextUtils.isEmpty(contactType)) {
			WebViewActivity.openWeb(this, "费用及资费标准",
					ApiConfig.getHost() + ApiConfig.ApiURL.CHARGES_STANDARD);
		} else if (null != product) {
			WebViewActivity.openWeb(this, getString(R.string.help_protocol),
					ApiConfig.buildUrl(ApiConfig.ApiURL.FUTURE_CHARGES_STANDARD));
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.stock_middle_charges) {
			openChargesStandard();
		} else if (id == R.id.stock_middle_cooperation) {
			openCooperationProtocol();
		} else if (id == R.id.btn_stock_agree) {
			// 同意
			trackAgree();
			// Runs after the agreement has been stored, so the caller only gets the result once it
			// is saved.
			finishWithResult();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleLogger.log("activity", "StockProtocolActivity   ---   onCreate()");
		setContentView(R.layout.activity_stock_protocol);

		// readExtras runs after initViews because the style methods change the views that
		// initViews looks up; listeners can be bound first since they only need the inflated
		// layout.
		bindClicks();
		initViews();
		readExtras();
	}
}
