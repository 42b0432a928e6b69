/*
 * Lists the users registered through the promoter. It creates its adapter over an empty list, then
 * hands the layout, the list id, the path and the concrete TypeToken to showList. The fetched
 * users reach the adapter through setItems.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.PromoteSubUsersAdapter;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;

/**
 * 注册用户：经合伙人推广注册的用户。
 */
public class RegisteredUsersPromotionActivity extends PromoterListActivity<PromoteSubUsersModel> {

    private PromoteSubUsersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before showList, which binds it to the ListView; the response
        // later fills it through setItems.
        adapter = new PromoteSubUsersAdapter(this, new ArrayList<PromoteSubUsersModel>());
        showList(R.layout.activity_registered_users_promotion, R.id.lv_registered_users, adapter,
                "/promotion/get-sub-users",
                new TypeToken<Response<ArrayList<PromoteSubUsersModel>>>() {}.getType());
    }

    @Override
    protected void setItems(ArrayList<PromoteSubUsersModel> items) {
        // Replaces the adapter's items with the fetched list.
        adapter.setItems(items);
    }
}
