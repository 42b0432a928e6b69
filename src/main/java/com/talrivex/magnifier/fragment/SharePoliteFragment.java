/*
 * Shows a three-tier invite reward screen: invited friend count, cumulative consumption, and one
 * claim button per tier. onActivityCreated sets up the views with zero counts and all three
 * buttons disabled, binds clicks, then fetches promotion stats; when consumption is at least 10 a
 * second request fetches per-tier task status, which enables each reached tier or marks it
 * claimed. The completed array is shared state: tier updates and claims write it, and updateHint
 * shows the fulfilled hint once its first three entries are true. Claiming posts the tier number
 * and, on success, marks that button claimed.
 */
package com.talrivex.magnifier.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bvin.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.PromotionModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.UserPromoteTaskStatus;
import cn.bvin.lib.module.net.volley.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.DtoResponseHandler;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：分享制度
 */

public class SharePoliteFragment extends com.miberio.magnifier.ui.fragment.BaseFragment implements View.OnClickListener, DtoResponseHandler {

    private TextView invitedFriendsView;    // 已邀请好友人数的布局
    private TextView consumptionView;   // 累计消费的布局
    private ImageView shareTenView;     // 第一阶梯的领取按钮
    private ImageView shareNinetyView;  // 第二阶梯的领取按钮
    private ImageView shareFiveHundredView; // 第三阶梯的领取按钮
    private TextView hintView;  // 提示完成相关任务

    /**
     * Indices 0 to 2 hold whether tiers 1 to 3 are claimed; index 3 is set only by
     * updateFiveHundredState and is not read by updateHint, whose loop stops before the last
     * entry.
     */
    private boolean[] completed =  {false, false, false, false};

    /**
     * Taken in initViews and read by the request callbacks, so initViews has to run before any
     * request is sent.
     */
    private Resources resources;

    /**
     * Last promotion stats; updateTaskViews reads consumption from it and does nothing while it is
     * null.
     */
    private PromotionModel promotion;
    /**
     * Per-tier statuses from the server; entries 0, 1 and 2 are read for tiers 1, 2 and 3.
     */
    private ArrayList<UserPromoteTaskStatus> taskStatuses;


    private void submitShare(final int tier) {
        // The progress dialog shown here is dismissed on both the success and the error path.
        ProgressDialog.showProgress(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());   // token
        // The tier, 1, 2 or 3, is sent as text under the code parameter.
        params.put("code", tier + "");  // 领取阶梯
        // 请求参数与类型
        Type type = new TypeToken<Response<Object>>(){}.getType();
        // The claim endpoint path sits under ApiConfig's host; token and code go as POST form
        // parameters.
        String url = ApiConfig.getHost() + "/financy/financy/friendTotalConsume";
        // Queued on RequestManager with this fragment's request tag; the body is parsed as
        // Response<Object>, since only the success flag and message are used.
        RequestManager.addRequest(new GsonRequest<Response<Object>>(Request.Method.POST, url, params, type,
                new com.android.volley.Response.Listener<Response<Object>>() {
            @Override
            public void onResponse(Response<Object> response) {
                ProgressDialog.dismissProgress();
                if (response.isSuccess()) {
                    // Reached only on success; a failed claim only shows the message and leaves
                    // the button and flags as they were.
                    markRewardClaimed(tier);    // 标记已领取
                    // 更新提示信息
                    updateHint();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        }, new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
            }
        }), getRequestTag());
    }


    //标记已经领取

    private void markRewardClaimed(int tier) {
        // Only 1, 2 and 3 have a case, so any other value changes nothing; each case swaps in the
        // claimed drawable, disables the button so it cannot be claimed twice, and sets the
        // matching completed entry.
        switch (tier) {
            case 1:
                shareTenView.setBackgroundResource(R.drawable.share_ten_end);
                shareTenView.setEnabled(false);
                completed[0] = true;
                break;

            case 2:
                shareNinetyView.setBackgroundResource(R.drawable.share_ninety_end);
                shareNinetyView.setEnabled(false);
                completed[1] = true;
                break;

            case 3:
                shareFiveHundredView.setBackgroundResource(R.drawable.share_five_hundred_end);
                shareFiveHundredView.setEnabled(false);
                completed[2] = true;
                break;
        }
    }
    //给三个按钮添加点击事件
    private void bindClicks() {
        // All three go through onClick; they stay disabled from initViews until a tier update
        // enables them.
        shareTenView.setOnClickListener(this);
        shareNinetyView.setOnClickListener(this);
        shareFiveHundredView.setOnClickListener(this);
    }
    private void initViews() {
        // Needs the activity, so this runs only once the fragment is attached, as
        // onActivityCreated ensures.
        resources = getActivity().getResources();
        invitedFriendsView = (TextView) getView().findViewById(R.id.tv_successfully_invited_friend);
        consumptionView = (TextView) getView().findViewById(R.id.tv_cumulative_consumption);
        shareTenView = (ImageView) getView().findViewById(R.id.iv_share_ten);
        // Each button starts disabled; only updateTenState, updateNinetyState and
        // updateFiveHundredState enable them, once the server reports a tier reached but not
        // claimed.
        shareTenView.setEnabled(false);
        shareNinetyView = (ImageView) getView().findViewById(R.id.iv_share_ninety);
        shareNinetyView.setEnabled(false);
        shareFiveHundredView = (ImageView) getView().findViewById(R.id.iv_share_five_hundred);
        shareFiveHundredView.setEnabled(false);
        hintView = (TextView) getView().findViewById(R.id.tv_share_hint);

         // 设置已邀请好友
         invitedFriendsView.setText(TextUtil.buildStyledText(
                 String.format(resources.getString(R.string.invited_friend), 0),
                 resources.getColor(R.color.text_gray),
                 resources.getColor(R.color.share_red), 12, 18));
         // 设置累计净消费
          consumptionView.setText(TextUtil.buildStyledText(
                  String.format(resources.getString(R.string.cumulative_consumption), 0),
                  resources.getColor(R.color.text_gray),
                  resources.getColor(R.color.share_red), 12, 18));

    }

    /**
     * Replaces the zero placeholders set in initViews with server counts; unlike submitShare it
     * shows no progress dialog and uses a plain SimpleErrorListener.
     */
    private void loadPromotion() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        Type type = new TypeToken<Response<PromotionModel>>(){}.getType();
        String url = ApiConfig.getHost() + "/promotion/getPromoteSt";
        RequestManager.addRequest(new GsonRequest<Response<PromotionModel>>(Request.Method.POST, url, params, type,
                new com.android.volley.Response.Listener<Response<PromotionModel>>() {
            @Override
            public void onResponse(Response<PromotionModel> response) {
                // On success with data the same styled texts as in initViews are rebuilt with the
                // real invited count and consumption sum.
                if (response.isSuccess()) {
                    if (response.getData() != null) {
                        promotion = response.getData();
                        // 设置已邀请好友
                        invitedFriendsView.setText(TextUtil.buildStyledText(
                                String.format(resources.getString(R.string.invited_friend), promotion.getRegistCount()),
                                resources.getColor(R.color.text_gray),
                                resources.getColor(R.color.share_red), 12, 18));
                        // 设置累计净消费
                        consumptionView.setText(TextUtil.buildStyledText(
                                String.format(resources.getString(R.string.cumulative_consumption), promotion.getConsumerSum()),
                                resources.getColor(R.color.text_gray),
                                resources.getColor(R.color.share_red), 12, 18));

                        // Below 10 no tier is reached, so task status is never fetched and all
                        // buttons stay disabled; a consumption of 9, for example, stops here.
                        if (promotion.getConsumerSum() >= 10) {     // 累计消费达到第一阶梯
                            // 请求任务状态
                            loadTaskStatus();
                        }
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        }, new SimpleErrorListener()), getRequestTag());
    }

    // 请求任务状态
    private void loadTaskStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        Type type = new TypeToken<Response<ArrayList<UserPromoteTaskStatus>>>(){}.getType();
        String url = ApiConfig.getHost() + "/financy/financy/getUserTaskStatus";
        RequestManager.addRequest(new GsonRequest<Response<ArrayList<UserPromoteTaskStatus>>>(Request.Method.POST, url, params, type,
                new com.android.volley.Response.Listener<Response<ArrayList<UserPromoteTaskStatus>>>() {
            @Override
            public void onResponse(Response<ArrayList<UserPromoteTaskStatus>> response) {
                if (response.isSuccess()) {
                    if (response.getData() != null) {
                        taskStatuses = response.getData();
                        // An empty list stops here, and a list with fewer than three entries is
                        // ignored too, because the tier updates read indexes up to 2.
                        if (taskStatuses.isEmpty()) {
                            return;
                        }
                        if (taskStatuses.size() >= 3) {
                            // Views are updated before the hint so updateHint sees the completed
                            // flags just set.
                            updateTaskViews(); // 更新任务状态
                            updateHint();   // 更新提示信息
                        }
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        }, new SimpleErrorListener()), getRequestTag());
    }

    // 更新任务状态
    private void updateTaskViews() {
        // Picks the tiers to update from consumption: 10 to 99 updates tier 1, 100 to 299 tiers 1
        // and 2, and 300 or more all three; for example 150 updates tiers 1 and 2 while tier 3
        // stays disabled.
        if (promotion != null) {
            int consume = promotion.getConsumerSum();
            if (consume >= 10 && consume < 100) {   // 达到第一阶梯，未达到第二阶梯
                updateTenState();
            } else if (consume >= 100 && consume < 300) { // 达到第二阶梯，未达到第三阶梯
                updateTenState();
                updateNinetyState();
            } else if (consume >= 300) {    // 达到第三阶梯
                updateTenState();
                updateNinetyState();
                updateFiveHundredState();
            }
        }
    }

    // 更新第一阶梯任务状态
    private void updateTenState() {
            // loadTaskStatus only calls in with at least three entries; the status at index 0
            // decides between claimed (end drawable, disabled) and claimable (fours drawable,
            // enabled).
            if (taskStatuses.isEmpty()) {
                return;
            }
            if (taskStatuses.get(0).IsUserCompletePromote()) {    // 已经领取
                shareTenView.setBackgroundResource(R.drawable.share_ten_end);
                shareTenView.setEnabled(false);
                completed[0] = true;
            } else {
                shareTenView.setBackgroundResource(R.drawable.share_ten_fours);
                shareTenView.setEnabled(true);
                completed[0] = false;
            }

    }

    // 更新第二阶梯任务状态
    private void updateNinetyState() {
            if (taskStatuses.isEmpty()) {
                return;
            }
            // Same rule as tier 1, read from index 1.
            if (taskStatuses.get(1).IsUserCompletePromote()) {    // 已经领取
                shareNinetyView.setBackgroundResource(R.drawable.share_ninety_end);
                shareNinetyView.setEnabled(false);
                completed[1] = true;
            } else {
                shareNinetyView.setBackgroundResource(R.drawable.share_ninety_fours);
                shareNinetyView.setEnabled(true);
                completed[1] = false;
            }
    }

    // 更新第三阶梯任务状态
    private void updateFiveHundredState() {
            if (taskStatuses.isEmpty()) {
                return;
            }
            // Same rule again, read from index 2.
            if (taskStatuses.get(2).IsUserCompletePromote()) {    // 已经领取
                shareFiveHundredView.setBackgroundResource(R.drawable.share_five_hundred_end);
                shareFiveHundredView.setEnabled(false);
                completed[2] = true;
            } else {
                shareFiveHundredView.setBackgroundResource(R.drawable.share_five_hundred_fours);
                shareFiveHundredView.setEnabled(true);
                completed[2] = false;
            }
            // Set whichever way tier 3 turned out, and only here.
            completed[3] = true;
    }

    /**
     * 更新提示信息
     */
    protected void updateHint() {
        // 如果前三个都是true，则任务完成
        for (int i = 0; i < completed.length - 1; i ++) {
            // Any unclaimed tier among the first three leaves the hint text as it is; nothing here
            // resets it.
            if (!completed[i]) {
                return;
            }
        }
        hintView.setText(resources.getString(R.string.share_hint_fulfil));
    }

    /**
     * 暴露完成任务列表
     */
    public boolean[] getCompleted() {
        // Returns the field itself, so callers see later changes and any write by a caller changes
        // this fragment's state.
        return completed;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and resources must exist before loadPromotion, whose callbacks write to them;
        // clicks are bound first but the buttons stay disabled until data arrives.
        initViews();
        bindClicks();
        loadPromotion();    // 加载推广信息和任务状态
    }


    //三个分享按钮

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_share_ten:
                // Each button sends its own tier number, matching the cases in markRewardClaimed.
                submitShare(1);
                break;

            case R.id.iv_share_ninety:
                submitShare(2);
                break;

            case R.id.iv_share_five_hundred:
                submitShare(3);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_polite, container,false);
    }

    @Override
    public <SV extends XDTO> SV onResponse(SV dto) {
        return null;
    }
}
