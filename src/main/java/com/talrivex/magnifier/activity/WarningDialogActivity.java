/*
 * Shows a dialog-styled page with a fixed message asking whether to send a crash log, and closes
 * itself through a broadcast rather than a direct finish call. Both buttons send the
 * "finishThisActivity" action. The receiver registered in onCreate picks that action up and calls
 * finish, and onDestroy unregisters it.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * 警告信息对话框
 */
public class WarningDialogActivity extends Activity implements View.OnClickListener {

	public static void start(Context context) {
		Intent intent = new Intent(context, WarningDialogActivity.class);
		// NEW_TASK lets the page be started from a context that is not an activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 关闭本页面的广播
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast carrying this action closes the page, whether or not it came from one
			// of its buttons.
			if (intent.getAction().equals("finishThisActivity")) {
				finish();
			}
		}
	};

	/**
	 * Left empty so the back key does not dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_positive :
				Intent i = new Intent("finishThisActivity");
				sendBroadcast(i);
				break;
			case R.id.btn_negative :
				sendBroadcast(new Intent("finishThisActivity"));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base_layout);
		TextView textView = (TextView) findViewById(R.id.message);
		textView.setVisibility(View.VISIBLE);
		textView.setText("为了让您拥有更好的体验，是否发送崩溃日志？");
		Button posBtn = (Button) findViewById(R.id.btn_positive);
		posBtn.setVisibility(View.VISIBLE);
		posBtn.setOnClickListener(this);
		Button negBtn = (Button) findViewById(R.id.btn_negative);
		negBtn.setVisibility(View.VISIBLE);
		negBtn.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishThisActivity");
		// Registration here is paired with unregisterReceiver in onDestroy; without it the
		// receiver would never fire, and the unregister call would throw.
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}
}
