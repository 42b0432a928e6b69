/*
 * Shows the user's promotion link and QR code, plus a fragment chosen by the promote type passed
 * in the intent. requestPromoteInfo fetches the link, title and content. It fills the link text,
 * builds a QR bitmap, and sets the static ShareUtil defaults that the share action reads later.
 * Until a link has loaded, the link text still equals the official_web_site_url string, so the
 * copy and share actions do nothing. While in that state, tapping the QR image disables it and
 * retries the request, and both callbacks re-enable it. The QR bitmap is kept for the enlarged
 * popup and recycled in onDestroy.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.PromoterFragment;
import com.talrivex.magnifier.fragment.SharePoliteFragment;
import com.talrivex.magnifier.model.gson.PromoteInfoModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.umeng.soexample.ShareUtil;
import com.miberio.magnifier.utils.QRCodeUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.CustomPopupWindow;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

/*
 * 推广分享
 */
public class PromoteSharingActivity extends BaseActivity implements View.OnClickListener{

	public static final String EXTRA_IS_PROMOTE = "isPromote";
	
	private static final int LAYOUT_RES = R.layout.activity_promote_sharing;

	private TextView shareLinksText;    //分享链接
	private ImageView qrCodeView;       //二维码

	private TitleBar titleBar;
	private Resources resources;
	/**
	 * Value 3 selects the promoter branch in initViews; any other value selects the share-polite
	 * branch.
	 */
	private int promoteType = 3; //跳转先分享用户参与，还是推广员，默认3
	/**
	 * Non-null only after a QR code has been generated; onClick checks it before showing the
	 * popup.
	 */
	private Bitmap qrBitmap = null;
	
	private void readPromoteType() {
		// A missing extra falls back to 3, the promoter view.
		promoteType = getIntent().getIntExtra(EXTRA_IS_PROMOTE, 3);
	}
	
	/**
	 * 请求推广信息
	 */
	private void requestPromoteInfo(){
		// The progress dialog is dismissed in both the success and error callbacks.
		ProgressDialog.showProgress(this);
		new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>>()
				.url(ApiConfig.buildUrl("/promotion/get-promote-info"))
				.addParam("token", UserSession.getInstance().getToken())
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>>(){}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel> response) {
						ProgressDialog.dismissProgress();
						// Re-enables the QR view that the retry click disabled before calling this
						// method.
						qrCodeView.setEnabled(true);
						if (response.isSuccess()){
							shareLinksText.setText(response.getData().getUrl());
							try {
								// Encodes the link with the launcher icon as the logo; if a
								// WriterException is thrown, the view keeps its previous image.
								qrBitmap = QRCodeUtil.createQRCode(response.getData().getUrl(), BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher), BarcodeFormat.QR_CODE);
								if(qrBitmap != null){
									qrCodeView.setImageBitmap(qrBitmap);
								}
							} catch (WriterException e) {
								e.printStackTrace();
							}
							// These static defaults are what the share action in onClick passes to
							// ShareUtil; empty content is replaced with a single space.
							if(!response.getData().getContent().equals("")){
								ShareUtil.DEAFULT_CONTENT = response.getData().getContent();
							} else {
								ShareUtil.DEAFULT_CONTENT = " ";
							}
								
							ShareUtil.DEAFULT_TITLE = response.getData().getTitle();
						}else {
							// Shows the reload image; because the link text is unchanged, a tap on
							// it goes to the retry branch in onClick.
							resetQrCode();
							ToastUtil.show(response.getMsg());
						}
					}
				})
				.errorListener(new SimpleErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						ProgressDialog.dismissProgress();
						resetQrCode();
						qrCodeView.setEnabled(true);
					}
				})
				.build()
				.send(getRequestTag());
	}
	
	private void resetQrCode(){
		Drawable content = resources.getDrawable(R.drawable.qr_reload);
		qrCodeView.setImageDrawable(content);
	}
	
	/**
	 * 初始化界面内容
	 */
	private void initViews(){
		// resources must be set here, before requestPromoteInfo or resetQrCode use it; onCreate
		// calls initViews first.
		resources = getResources();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		if(promoteType == 3){  //如果推广员
			final PromoterFragment promoterFragment = new PromoterFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_promote, promoterFragment).commit();
			titleBar.setTitle(getString(R.string.cainiu_partner));
			titleBar.setRightText(getString(R.string.money_description), new TitleBar.ButtonsClickListener() {
				@Override
				public void onButtonClick(View view) {
					if(promoterFragment != null){
						// Opens the application web page in WebActivity.
						WebActivity.openNewWebActivity
								(PromoteSharingActivity.this,"/activity/application.html",true,false);
					}
				}
			});
		}else{
			final SharePoliteFragment sharePoliteFragment = new SharePoliteFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_promote, sharePoliteFragment).commit();
			titleBar.setTitle(resources.getString(R.string.share_polite));
			titleBar.setRightText(resources.getString(R.string.promote_sharing), new TitleBar.ButtonsClickListener() {
				@Override
				public void onButtonClick(View view) {
					if(sharePoliteFragment != null){
						Intent intent = new Intent(PromoteSharingActivity.this, PromoterApplyActivity.class);
						// PromoterApplyActivity reads this extra as a boolean array and ignores
						// the click unless it has exactly four entries.
						intent.putExtra(PromoterApplyActivity.EXTRA_SHARE_TASK_STATUS, sharePoliteFragment.getCompleted());
						startActivity(intent);
					}
				}
			});
		}

		shareLinksText = (TextView) findViewById(R.id.tv_share_links);
		// setFlags replaces all paint flags with the underline flag alone.
		shareLinksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		qrCodeView = (ImageView) findViewById(R.id.iv_qrcode_share);
	}

	private void bindListeners(){
		findViewById(R.id.layout_share_links).setOnClickListener(this);
		findViewById(R.id.layout_share_friend).setOnClickListener(this);
		qrCodeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_share_links: //分享链接
				// Copies only after a real link has loaded, not while the placeholder URL is
				// shown.
				if(!shareLinksText.getText().toString().equals(getString(R.string.official_web_site_url))){
					Util.copyToClipboard(this, shareLinksText.getText().toString());
					ToastUtil.show("复制成功");
				}
				break;
			case R.id.layout_share_friend: //分享
				if(!shareLinksText.getText().toString().equals(getString(R.string.official_web_site_url))){
					// Shares with the title and content stored by requestPromoteInfo and the
					// displayed link, anchored to the title bar.
					MySelfUtil.showShareWindow(ShareUtil.getInstance(this)
							.setWithMediaResId(R.mipmap.ic_launcher)
							.setShare(ShareUtil.DEAFULT_TITLE, ShareUtil.DEAFULT_CONTENT, shareLinksText.getText().toString()),
							this, findViewById(R.id.title_bar));
				}
				break;
			case R.id.iv_qrcode_share: // 二维码分享
				if (!shareLinksText.getText().toString().equals(getString(R.string.official_web_site_url))) {
					if(qrBitmap != null){
						View view = LayoutInflater.from(this).inflate(R.layout.addview_qr_window, null);
						// This local shadows the qrCodeView field; the popup shows the same kept
						// bitmap at a larger size.
						ImageView qrCodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
						qrCodeView.setImageBitmap(qrBitmap);
						new CustomPopupWindow.Builder(this).setContentView(view).setFocusable(true).create().showAtLocation((View) findViewById(R.id.title_bar), Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0);
					}
				}else {
					// Disabling stops repeated taps from sending duplicate requests until a
					// callback re-enables the view.
					qrCodeView.setEnabled(false);
					requestPromoteInfo();
				}
				break;
			default:
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_sharing);
		// The type is read before initViews, which branches on it; views are bound before the
		// listeners and the request, whose callbacks write to them.
		readPromoteType();
		initViews();
		bindListeners();
		requestPromoteInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap's pixel memory; the isRecycled check avoids recycling twice.
		if(qrBitmap != null && !qrBitmap.isRecycled()){
			qrBitmap.recycle();
			qrBitmap = null;
		}
	}
}
