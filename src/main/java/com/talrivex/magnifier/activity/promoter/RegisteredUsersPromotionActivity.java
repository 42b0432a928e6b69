package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.PromoteSubUsersAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.util.ArrayList;

/**
 * 注册用户：经合伙人推广注册的用户。
 */
public class RegisteredUsersPromotionActivity extends BaseActivity {

    private PromoteSubUsersAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_users_promotion);
        emptyView = findViewById(R.id.tv_empty);
        adapter = new PromoteSubUsersAdapter(this, new ArrayList<PromoteSubUsersModel>());
        ((ListView) findViewById(R.id.lv_registered_users)).setAdapter(adapter);
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<ArrayList<PromoteSubUsersModel>>>()
                .url(ApiConfig.buildUrl("/promotion/get-sub-users"))
                .addParam("token", UserSession.getInstance().getToken2())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<PromoteSubUsersModel>>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<PromoteSubUsersModel>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<PromoteSubUsersModel>> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            adapter.setItems(response.getData());
                            emptyView.setVisibility(response.getData().isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send(getRequestTag());
    }
}
