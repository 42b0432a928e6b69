/*
 * Shows a promoter's commission summary and routes to related screens. Views are found and clicks
 * bound in onViewCreated; each onResume then sends a token-authenticated request for promoter
 * detail, with a progress dialog that the success and error callbacks both dismiss. A successful
 * response fills the counters and stores the current withdrawable commission in a field, which
 * decides whether the withdrawal button is enabled and is later passed to the withdrawal screen.
 * One click handler routes the four tappable items by view id.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.promoter.RegisteredUsersPromotionActivity;
import com.talrivex.magnifier.activity.promoter.WaterCommissionActivity;
import com.talrivex.magnifier.activity.promoter.WithdrawalCommissionActivity;
import com.talrivex.magnifier.activity.web.WebZoomActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.PromoterDetailModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.DtoResponseHandler;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PromoterFragment extends BaseFragment implements View.OnClickListener, DtoResponseHandler {

    private static final String TAG = "PromoterFragment";

    /**
     * Null until the first successful detail response; the withdrawal click checks for null, so a
     * tap before then starts nothing.
     */
    private BigDecimal commission;
    /**
     * Built in onViewCreated, which runs before onResume sends the request whose response reads
     * it.
     */
    private SimpleDateFormat timeFormat;

    private TextView linkView;
    private Button transferButton;

    private void initViews() {
        transferButton = (Button) getView().findViewById(R.id.btn_transfers);
        linkView = (TextView) getView().findViewById(R.id.link);
        linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // The link text joins ApiConfig's protocol, the fixed "promotion." host prefix and
        // ApiConfig's domain; the official website item opens this same address.
        linkView.setText(ApiConfig.protocol + "://promotion." + ApiConfig.domain);
    }

    // 数据请求
    private void loadPromoterDetail() {
        // Without an activity there is nowhere to show the progress dialog, so no request is sent.
        if (null == getActivity()) {
            return;
        }
        ProgressDialog.showProgress(getActivity());
        RequestBuilder requestBuilder = new RequestBuilder();
        // The body is parsed through the TypeToken into the generic Response wrapper around
        // PromoterDetailModel; send tags the request with this fragment's getRequestTag.
        requestBuilder.url(ApiConfig.buildUrl(ApiConfig.ApiURL.PROMOTER_DETAIL))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoterDetailModel>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PromoterDetailModel>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PromoterDetailModel> response) {
                        ProgressDialog.dismissProgress();
                        // A failed result shows the server message as a toast; a success with null
                        // data leaves the screen unchanged.
                        if (response.isSuccess()) {
                            PromoterDetailModel model = response.getData();
                            if (model != null) {
                                updateView(model);
                            }
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Dismissed after the base listener has handled the error, so the spinner
                        // does not stay up when the request fails.
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());

    }

    // 更新UI
    private void updateView(PromoterDetailModel model) {
        // The response can arrive after the view has been destroyed; then there is nothing to
        // update.
        if (getView() == null) {
            return;
        }
        TextView commissionCurDraw = (TextView) getView().findViewById(R.id.tv_commission);
        TextView commissionTotal = (TextView) getView().findViewById(R.id.tv_accumulated_commission);
        TextView timeTextView = (TextView) getView().findViewById(R.id.tv_update_time);
        TextView registeredText = (TextView) getView().findViewById(R.id.tv_registered_users);
        TextView consumerSum = (TextView) getView().findViewById(R.id.tv_cumulative_transaction_users_sum);
        TextView consumerHandSum = (TextView) getView().findViewById(R.id.tv_number_of_lots_traded_sum);

        commissionCurDraw.setText(FinancialUtil.formatAmount(new BigDecimal(model.getCommissionsCurDraw())));
        commission = new BigDecimal(model.getCommissionsCurDraw());
        commissionCurDraw.setText(FinancialUtil.formatAmount(commission));
        Log.e(TAG, "updateView: " + model.getCanDraw());
        Log.e(TAG, "updateView: " + commission.doubleValue());
        // Withdrawal is offered only when canDraw is 0 and commission is above 100: 150 with
        // canDraw 0 enables the button, exactly 100 does not because the test is strict, and any
        // other canDraw disables it whatever the amount.
        if (model.getCanDraw() == 0) {
            if (commission.doubleValue() > 100) {
                transferButton.setEnabled(true);
            } else {
                transferButton.setEnabled(false);
            }
        } else {
            transferButton.setEnabled(false);
        }

        // Total commission gets a currency sign in front; current commission is shown without one.
        commissionTotal.setText("￥" + FinancialUtil.formatAmount(new BigDecimal(model.getCommissionTotal())));

        // With an empty time the view becomes INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if (!TextUtils.isEmpty(model.getLastModifyTime())) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText("统计更新时间 " + DateUtil.formatRelative(model.getLastModifyTime(), timeFormat, "日"));
        }else {
            timeTextView.setVisibility(View.INVISIBLE);
        }

        // Joining with an empty string turns each count into text, so setText does not take a
        // number as a string resource id.
        registeredText.setText("" + model.getRegistCount());
        consumerSum.setText("" + model.getConsumerCount());
        consumerHandSum.setText("" + model.getConsumerHandSum());

    }

    private void bindListeners() {
        transferButton.setOnClickListener(this);
        // These three items share onClick with the transfer button, which tells them apart by view
        // id.
        getView().findViewById(R.id.layout_official_website).setOnClickListener(this);
        getView().findViewById(R.id.relayout_registered_user).setOnClickListener(this);
        getView().findViewById(R.id.layout_withdrawal_commission).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
        // Hour-minute pattern in the Chinese locale, used by updateView for the last update time.
        timeFormat = new SimpleDateFormat("HH时mm分", Locale.CHINA);
    }

    @Override
    public <SV extends XDTO> SV onResponse(SV dto) {
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_withdrawal_commission://提成明细
                if (null != getActivity()) {
                    startActivity(new Intent(getActivity(), WaterCommissionActivity.class));
                }
                break;

            case R.id.relayout_registered_user://注册用户
                if (null != getActivity()) {
                    startActivity(new Intent(getActivity(), RegisteredUsersPromotionActivity.class));
                }

                break;

            case R.id.btn_transfers://提现
                // Both must be present: the activity to start from, and the commission set by
                // updateView, which travels as a double extra under withdrawalCommission.
                if (null != getActivity() && null != commission) {
                    Intent intent = new Intent(getActivity(), WithdrawalCommissionActivity.class);
                    intent.putExtra("withdrawalCommission", commission.doubleValue());
                    startActivity(intent);
                }
                break;

            case R.id.layout_official_website://官网 item
                if (null != getActivity()) {
                    // Opens the same promotion address shown in linkView, titled with the official
                    // website string.
                    WebZoomActivity.openWeb(getActivity(), getString(R.string.official_website),
                            ApiConfig.protocol + "://promotion." + ApiConfig.domain);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promoter, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the figures refresh after returning from the withdrawal or
        // detail screens.
        loadPromoterDetail();
    }

}
