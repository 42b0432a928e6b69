/*
 * Lets the user type a coupon code and bind it to the account, reporting back to the opener
 * through the activity result. start opens the page for a result with request code 1924. The
 * confirm button strips spaces from the input and calls bindCoupon, which posts the token and code
 * with this activity as listener. onRequestStart shows progress, and the success and failure
 * handlers dismiss it. A successful response sets RESULT_OK and finishes, which CouponListActivity
 * answers by reloading its available list.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.factory.InputValidator;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.watcher.CouponCodeWatcher;
import com.miberio.magnifier.utils.NetInfoUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.ViewUtil;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ExchangeCouponActivity extends BaseActivity {

    /**
     * 兑换优惠券入口
     */
    public static void start(Activity activity) {
        // 1924 has to match the value CouponListActivity.onActivityResult checks, or the list will
        // not reload after a bind.
        activity.startActivityForResult(new Intent(activity, ExchangeCouponActivity.class),
                1924);
    }

    private static final int layoutRes = R.layout.activity_exchange_coupon;

    /**
     * 绑定优惠券
     *
     * @param number 优惠券兑换码
     */
    private void bindCoupon(String number) {
        // Without a network only a toast appears; no request is sent, so no progress shows.
        if (!NetInfoUtil.isNetworkAvailable()) {
            ToastUtil.show(R.string.network_is_not_available);
            return;
        }
        String url = ApiConfig.buildUrl("/user/coupon/bindCoupon");
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("number", number);
        // The raw Response type is enough, because only the success flag and the message are read.
        Type type = new TypeToken<Response>() {
        }.getType();
        RequestBuilder2.RequestFuture future = RequestBuilder2.create(url);
        int method = 1;
        Request request = future.method(method).params(params)
                .type(type)
                .listener(this).errorListener(this).build();
        addRequest(request);

    }

    public void handleBindResponse(Response response) {
        super.onRequestSuccess(response);
        ProgressDialog.dismissProgress();
        if (response != null) {
            // A failed bind keeps the page open and shows the server message in a dialog; a null
            // response does nothing beyond closing the progress.
            if (response.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                new MessageDialog.Builder(this).showMessage(response.getMsg());
            }
        }
    }

    @Override
    public void onRequestSuccess(Object response) {
        handleBindResponse((Response) response);
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgress();
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        ProgressDialog.showProgress(this);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        final EditText editText = (EditText) findViewById(R.id.edit_text);
        // The keyboard is asked for capitals with the password variation, and the AllCaps filter
        // uppercases whatever is typed or pasted, so "ab12" becomes "AB12".
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editText.addTextChangedListener(new CouponCodeWatcher(editText));
        final Button confirm = (Button) findViewById(R.id.confirm);
        // The validator accepts any non-empty text.
        ViewUtil.bindValidatedButton(editText, confirm, new InputValidator() {
            @Override
            public boolean validate(String input) {
                return !input.isEmpty();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponCodeWithSpace = editText.getText().toString();
                // Every space is removed before sending, so "AB12 CD34" is sent as "AB12CD34".
                String couponCodeNoSpace = couponCodeWithSpace.replaceAll(" ", "");
                bindCoupon(couponCodeNoSpace);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(layoutRes);
    }
}
