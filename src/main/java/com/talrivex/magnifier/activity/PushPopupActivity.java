/*
 * Shows a pushed message as a dialog-styled screen with a title, text and two buttons, filled from
 * the launching intent's extras. The positive button opens a follow-up screen chosen by the
 * "message_type" extra, and every button click closes this screen.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.found.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.found.TradingToRemindActivity;

public class PushPopupActivity extends BaseActivity implements View.OnClickListener {
    private String messageId;
    private String messageType;
    private TextView messageView;
    private TextView titleView;

    private void initViews() {
        // 点击dialog以外区域不关闭
        setFinishOnTouchOutside(false);
        // The views are looked up after setContentView. readExtras writes into them, so initViews
        // must run before it in onCreate.
        setContentView(R.layout.dialog_base_layout);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.hint);
        titleView.setVisibility(View.VISIBLE);
        Button positive = (Button) findViewById(R.id.btn_positive);
        positive.setVisibility(View.VISIBLE);
        positive.setText(R.string.look_message);
        positive.setOnClickListener(this);
        Button negative = (Button) findViewById(R.id.btn_negative);
        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.ok_message);
        negative.setOnClickListener(this);
    }

    private void readExtras() {
        final Bundle bundle = getIntent().getExtras();
        // Without extras, the texts stay as in the layout and messageType stays null, so the
        // positive button only closes the screen.
        if (bundle != null) {
            messageType = bundle.getString("message_type");
            messageView.setText(bundle.getString("message"));
            titleView.setText(bundle.getString("title"));
            messageId = bundle.getString("messageId");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_negative:
                break;
            case R.id.btn_positive:
                // Type "1" opens the system message screen with messageId, and type "2" opens the
                // trading reminder screen. Other types open nothing. The negative button goes
                // straight to finish.
                if (!TextUtils.isEmpty(messageType)) {
                    if (messageType.equals("1")) {
                        Intent intent = new Intent(this, SysMsgInfoActivity.class);
                        intent.putExtra("id", messageId);
                        startActivity(intent);
                    } else if (messageType.equals("2")) {
                        Intent intent = new Intent(this, TradingToRemindActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        readExtras();
    }
}
