/*
 * Shows the customer service layout and sends taps on its phone entry and its QQ entry to
 * MySelfUtil, which dials the service line or opens the QQ chat.
 */
package com.talrivex.magnifier.activity.found;

import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.miberio.magnifier.utils.aaron.MySelfUtil;

/**
 * 客服中心：拨打客服电话，或与客服 QQ 对话
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        findViewById(R.id.customer_service_tel).setOnClickListener(this);
        findViewById(R.id.customer_service_qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both entries share this activity as their listener, so the view id picks the action; any
        // other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.customer_service_tel:
                MySelfUtil.dialCustomerService(this);
                break;
            case R.id.customer_service_qq:
                MySelfUtil.openCustomerService(this);
                break;
        }
    }
}
