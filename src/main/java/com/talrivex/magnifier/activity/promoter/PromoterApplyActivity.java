/*
 * Lets a user apply to become a partner, gated by four task flags passed in from the share-polite
 * screen. On creation it loads the current promote status and sets the button text and enabled
 * state from it. A click is accepted only when there are exactly four flags. Entry 3 must be true,
 * and so must entries 0 to 2; otherwise a dialog explains the unmet condition. When all four are
 * true, the click opens PromoterApplyReasonActivity for a result, and a RESULT_APPLIED result
 * switches the button to the under-audit state.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.miberio.magnifier.dto.DGetPromoteStatus;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

/**
 * 推广成成为合伙人
 */
public class PromoterApplyActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String EXTRA_SHARE_TASK_STATUS = "shareTaskStatus";

	private TextView failureText;  //推广人申请失败描述
	private Button partnerButton;

	/**
	 * Stays null when the intent lacks the extra; the click handler then does nothing.
	 */
	private boolean[] taskStatus = null;
	
	/**
	 * 初始化界面内容
	 */
	private void initViews(){
		partnerButton = (Button) findViewById(R.id.btn_promote_partner);
		failureText = (TextView) findViewById(R.id.tv_promote_check_failure);

		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftText(R.string.back);
	}

	private void bindListeners(){
		partnerButton.setOnClickListener(this);
	}
	
	private void readTaskStatus() {
		taskStatus = getIntent().getBooleanArrayExtra(EXTRA_SHARE_TASK_STATUS);
	}
	/**
	 * 请求状态
	 */
	private void loadPromoteStatus(){
		ProgressDialog.showProgress(this);
		new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<DGetPromoteStatus.DataBean>>()
				.url(ApiConfig.buildUrl(ApiConfig.ApiURL.PROMOTE_STATUS))
				.addParam("token", UserSession.getInstance().getToken())
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<DGetPromoteStatus.DataBean>>(){}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<DGetPromoteStatus.DataBean>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<DGetPromoteStatus.DataBean> response) {
						ProgressDialog.dismissProgress();
						// Status 1 and 3 disable the button, 0 and 2 enable it, and 2 also shows
						// the failure text; any other value leaves the button as laid out.
						if (response.isSuccess()&& response.getData() != null){
							if(response.getData().getIsPromote() == 1){//推广人申请
								partnerButton.setText(getString(R.string.partner_audit));
								partnerButton.setEnabled(false);
							}else if(response.getData().getIsPromote() == 2){//推广人申请失败
								partnerButton.setText("重新申请成为合伙人");
								failureText.setVisibility(View.VISIBLE);
								partnerButton.setEnabled(true);
							}else if(response.getData().getIsPromote() == 0){
								partnerButton.setText("申请成为合伙人");
								partnerButton.setEnabled(true);
							}else if (response.getData().getIsPromote() == 3) {
								partnerButton.setText("申请推广员成功");
								partnerButton.setEnabled(false);
							}
						}else {
							ToastUtil.show(response.getMsg());
						}
					}
				})
				.errorListener(new SimpleErrorListener(false){
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// On a network error only the progress dialog is dismissed, so the button
						// keeps its layout defaults.
						ProgressDialog.dismissProgress();
					}
				})
				.build()
				.send(getRequestTag());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4352 must match the request code used in onClick; the button then shows the under-audit
		// state and the old failure text is hidden.
		if(requestCode == 4352  && resultCode == PromoterApplyReasonActivity.RESULT_APPLIED){
			partnerButton.setText(R.string.partner_audit);
			partnerButton.setEnabled(false);
			if(failureText.getVisibility() == View.VISIBLE){
				failureText.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_promote_partner: // 申请成为合伙人
				// Any array length other than four is ignored silently, because the checks below
				// index entries 0 to 3.
				if (taskStatus == null || taskStatus.length != 4) {
					return;
				}
				// Example: {true,false,true,true} fails at index 1 and shows apply_condition;
				// {true,true,true,false} shows no_apply_condition; four trues open the reason
				// screen.
				if (taskStatus[3]) {
					// Covers indices 0 to 2; index 3 was already checked above.
					for (int i = 0; i < taskStatus.length - 1; i++) {
						if (!taskStatus[i]) {
							showAlertDialog(getString(R.string.apply_condition), R.string.positive, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							});
							return;
						}
					}
					startActivityForResult(new Intent(this, PromoterApplyReasonActivity.class), 4352);
				} else {
					showAlertDialog(getString(R.string.no_apply_condition), R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
				}
				break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promoter_apply);
		// Views are found before loadPromoteStatus, whose callback writes to partnerButton and
		// failureText.
		initViews();
		readTaskStatus();
		bindListeners();
		loadPromoteStatus();
	}

}
