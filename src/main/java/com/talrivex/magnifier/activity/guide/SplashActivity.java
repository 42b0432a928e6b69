/*
 * Shows the splash screen while host configuration loads, then routes to the guide or the main
 * screen. onCreate requests the host config through a BaseViewModel that has this activity as its
 * callback, and results arrive in onResponse. A DHostTxt result sets the global ApiConfig domain
 * and protocol, starts an account-info request if a session token exists, and schedules navigation
 * after a two-second delay. A DAccountInfo result only fills the UserSession account list. Among
 * the errors, only code 2439 still schedules navigation; any other error leaves the user on the
 * splash screen with the back button disabled.
 */
package com.talrivex.magnifier.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.ResponseCallback;
import com.miberio.magnifier.viewmodel.BaseViewModel;
import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DHostTxt;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

public class SplashActivity extends BaseActivity implements ResponseCallback {
	
	private BaseViewModel presenter;
	
	/**
	 * Delay of 2000 ms, auto-unboxed when passed to postDelayed.
	 */
	private final Long splashDelayMillis = 2000l;
	
	private void scheduleNavigation() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// The first-launch flag stays true until the guide button in GuideActivity clears
				// it.
				if (AppPrefs.getInstance().isFirstLaunch()) {
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);
					// finish removes the splash screen from the back stack, so back from the next
					// screen does not return here.
					finish();
				} else {
					SimpleLogger.log("skipActivity", "进主页");
					goToMain();
				}
			}
		}, splashDelayMillis);
	}
	
	/**
	 * The token argument is not passed on; the request comes entirely from
	 * presenter.loadAccountInfo().
	 */
	private void subscribeAccountInfo(String token2) {
		addSubscription(presenter.loadAccountInfo());
	}
	
	private void goToMain() {
		// Marks the app as launched once the main screen is first reached.
		if (!AppPrefs.getInstance().isLaunched()) {
			AppPrefs.getInstance().setLaunched(true);
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// this activity do not allow to change by back().
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		presenter = new BaseViewModel(this);
		addSubscription(presenter.loadHostConfig());
		PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	public void onError() {
		ProgressDialog.dismissProgress();
	}
	
	@Override
	public void onError(int code) {
		ProgressDialog.dismissProgress();
		// Code 2439 takes the same navigation path as a successful host load; any other code ends
		// without navigating.
		if (code == 2439) {
			scheduleNavigation();
		}
	}
	
	@Override
	public void onError(String message) {
		ProgressDialog.dismissProgress();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public <SV extends XDTO> SV onResponse(SV responseModel) {
		ProgressDialog.dismissProgress();
		if (responseModel instanceof DAccountInfo) {
			UserSession.getInstance().setAccountList(((DAccountInfo) responseModel).getData());
		} else if (responseModel instanceof DHostTxt) {
			// These are static fields, so every part of the app that reads ApiConfig sees the
			// values set here.
			ApiConfig.domain = ((DHostTxt) responseModel).domain;
			ApiConfig.protocol = ((DHostTxt) responseModel).protocal;
			if (UserSession.getInstance().getToken() != null) {
				subscribeAccountInfo(UserSession.getInstance().getToken());
			}
			// Navigation is scheduled whether or not account info is requested, and it does not
			// wait for that response.
			scheduleNavigation();
		}
		// Every response is handled through side effects, so null is returned for each type.
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
