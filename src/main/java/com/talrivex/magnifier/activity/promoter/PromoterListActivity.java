/*
 * A base class for list screens. A subclass calls showList from onCreate with a layout, a ListView
 * id, its adapter, an API path and the full response type. showList sets the layout, finds the
 * R.id.tv_empty hint, binds the adapter and requests the list with the session token. A successful
 * result goes to the subclass through setItems, and the empty hint follows its size.
 */
package com.talrivex.magnifier.activity.promoter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.miberio.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 合伙人的记录列表页（注册用户、流水佣金）：进页面取一次列表交给适配器，列表为空时显示提示。
 */
public abstract class PromoterListActivity<M> extends BaseActivity {

    /**
     * Set in showList, so every layout passed in must contain R.id.tv_empty.
     */
    private View emptyView;

    /**
     * 显示布局并请求列表；type 为 Response&lt;ArrayList&lt;M&gt;&gt; 的类型
     */
    protected void showList(int layout, int listId, BaseAdapter adapter, String path, Type type) {
        setContentView(layout);
        emptyView = findViewById(R.id.tv_empty);
        ((ListView) findViewById(listId)).setAdapter(adapter);
        // The response type comes from the caller because M is erased at runtime, and Gson needs
        // the concrete type to parse the items.
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<ArrayList<M>>>()
                .url(ApiConfig.buildUrl(path))
                .addParam("token", UserSession.getInstance().getToken())
                .type(type)
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<M>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<M>> response) {
                        // A null data field is handled like a failure: no items are set, and the
                        // server message is shown.
                        if (response.isSuccess() && response.getData() != null) {
                            setItems(response.getData());
                            // An empty list is still passed to setItems, and then the hint becomes
                            // visible.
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

    /**
     * 取到的列表交给适配器
     */
    protected abstract void setItems(ArrayList<M> items);
}
