/*
 * Shows the partner's commission records as a list loaded from "/promotion/get-commission-list".
 * onCreate builds an empty adapter and hands it, together with the layout, list view id, endpoint
 * and response type, to the inherited showList; setItems passes any list it receives straight to
 * that adapter.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.WaterCommissionAdapter;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;

import java.util.ArrayList;

/**
 * 流水佣金：合伙人每笔佣金的收入与提取记录。
 */
public class WaterCommissionActivity extends PromoterListActivity<WaterCommissionModel> {

    private WaterCommissionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before showList is called, because showList receives it and
        // setItems writes into it.
        adapter = new WaterCommissionAdapter(this, new ArrayList<WaterCommissionModel>());
        showList(R.layout.activity_water_commission, R.id.lv_water_commission, adapter,
                "/promotion/get-commission-list",
                new TypeToken<Response<ArrayList<WaterCommissionModel>>>() {}.getType());
    }

    /**
     * Replaces the adapter's rows with the given list.
     */
    @Override
    protected void setItems(ArrayList<WaterCommissionModel> items) {
        adapter.setItems(items);
    }
}
