/*
 * Holding screen for commodity products, built on the gold holding screen with two pages: a buy
 * page at index 0 and a holding page at index 1. Money, profit and sell-out callbacks from the
 * holding page are forwarded to the buy page. Schedule end, refresh and account activation are
 * routed to whichever page handles them. Each forward fetches its page through getPageFragment and
 * skips it when null, so a callback that arrives before the pages exist is dropped. Trade
 * readiness also requires a non-empty commodity user for the current session.
 */
package com.talrivex.magnifier.activity.commodity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.commodity.CommodityBuyFragment;
import com.talrivex.magnifier.fragment.commodity.CommodityHoldingFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CommodityHoldingActivity extends GoldHoldingActivity implements CommodityHoldingFragment.HoldingListener {

	/**
	 * Intent extra key under which start stores the holdings flag.
	 */
	public static final String HAS_HOLDINGS = "hasHoldings";

	/**
	 * The product goes under "product_product", the same key the orders and pay screens use for
	 * their product extra.
	 */
	public static void start(Activity activity, Product product,
			boolean hasHoldings) {
		Intent intent = new Intent(activity, CommodityHoldingActivity.class);
		intent.putExtra("product_product", product);
		intent.putExtra(HAS_HOLDINGS, hasHoldings);
		activity.startActivity(intent);
	}

	/**
	 * True only when a commodity user is found for the session's user secret and that user is not
	 * empty; isTradeReady uses it as its extra condition.
	 */
	private boolean hasCommodityUser() {
		CommodityUser user = CommodityUser.getUser(UserSession.getInstance()
				.getUserSecret());
		return user != null && !user.isEmpty();
	}

	@Override
	protected void onHoldingInit() {
	}

	@Override
	public void onAvailableMoneyChanged(double availableMoney) {
		SimpleLogger.log("CommodityHoldingActivity", "onAvailableFundFetched: "
				+ availableMoney);
		// Index 0 is the buy page because of the order in createFragments; the cast depends on
		// that order.
		CommodityBuyFragment buyFragment = (CommodityBuyFragment) getPageFragment(0);
		if (buyFragment != null) {
			// new BigDecimal(double) keeps the exact binary value of the double, so 0.1 arrives as
			// 0.1000000000000000055…; any rounding is left to the buy page.
			buyFragment.updateBalance(new BigDecimal(availableMoney));
		}
	}

	@Override
	protected void onHoldingReset() {

	}

	@Override
	public void onProfitChanged(double profit) {
		SimpleLogger.log("CommodityHoldingActivity", "onProfitChanged: " + profit);

		CommodityBuyFragment buyFragment = (CommodityBuyFragment) getPageFragment(0);
		if (buyFragment != null) {
			// Paired with onPositionsSellOut, which switches the buy page back to its balance
			// view.
			buyFragment.showHoldingView();
			buyFragment.updateProfitView(new BigDecimal(profit));
		}
	}

	@Override
	protected void onScheduleEnd() {
		CommodityBuyFragment buyFragment = (CommodityBuyFragment) getPageFragment(0);
		if (buyFragment != null) {
			buyFragment.onEndOfSchedule();
		}
		// At schedule end both pages are told, each only if it has been created.
		CommodityHoldingFragment holdingFragment = (CommodityHoldingFragment)getPageFragment(1);
		if(holdingFragment != null){
			holdingFragment.onPageHidden();
		}
	}

	@Override
	protected List<Fragment> createFragments() {
		// This order fixes the page indexes 0 and 1 that every getPageFragment call in this class
		// relies on.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(CommodityBuyFragment.newInstance3(product));
		fragments.add(CommodityHoldingFragment.newInstance(product));
		return fragments;
	}

	@Override
	public boolean isTradeReady() {
		return super.isTradeReady() && hasCommodityUser();
	}

	@Override
	protected void onBottomButtonClick() {
		// Not logged in leads to login, logged in but not trade-ready leads to opening an account,
		// and otherwise the orders screen opens at tab 0.
		if(isLoggedIn()){
			if(isTradeReady()){
				CommodityOrdersActivity.start(this,product);
			}else{
				requestOpenAccount();
			}
		}else{
			requestLogin();
		}
	}

	@Override
	public void refreshHolding() {
		// Handled by the holding page's triggerLightningClose; nothing happens if that page is not
		// created yet.
		CommodityHoldingFragment holdingFragment = (CommodityHoldingFragment)getPageFragment(1);
		if(holdingFragment != null){
			holdingFragment.triggerLightningClose();
		}
	}

	@Override
	public void activateAccount() {
		CommodityBuyFragment buyFragment = (CommodityBuyFragment) getPageFragment(0);
		if(buyFragment != null){
			buyFragment.performActivateAccountButtonClick();
		}
	}

	/**
	 * 平仓拆单/立即返回的仓位为0
	 */
	@Override
	public void onPositionsSellOut() {
		// Switches the buy page back to its balance view, the reverse of the holding view shown by
		// onProfitChanged.
		SimpleLogger.log("CommodityHoldingActivity", "onPositionsSellOut: ");
		CommodityBuyFragment buyFragment = (CommodityBuyFragment) getPageFragment(0);
		if(buyFragment != null){
			buyFragment.showBalanceView();
		}
	}
}
