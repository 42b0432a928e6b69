package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.WaterCommissionAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.util.ArrayList;

/**
 * 流水佣金：合伙人每笔佣金的收入与提取记录。
 */
public class WaterCommissionActivity extends BaseActivity {

    private WaterCommissionAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_commission);
        emptyView = findViewById(R.id.tv_empty);
        adapter = new WaterCommissionAdapter(this, new ArrayList<WaterCommissionModel>());
        ((ListView) findViewById(R.id.lv_water_commission)).setAdapter(adapter);
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WaterCommissionModel>>>()
                .url(ApiConfig.buildUrl("/promotion/get-commission-list"))
                .addParam("token", UserSession.getInstance().getToken2())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WaterCommissionModel>>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WaterCommissionModel>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<WaterCommissionModel>> response) {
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
