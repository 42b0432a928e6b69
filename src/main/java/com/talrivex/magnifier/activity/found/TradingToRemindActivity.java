/*
 * Shows the logged-in user's trade messages. The adapter is built over the same list that each
 * response refills in place, so a notify is enough to redraw it. When no user is logged in, no
 * request is sent and the empty hint is shown straight away.
 */
package com.talrivex.magnifier.activity.found;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.TradeMessageAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.TradeMessage;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易提醒：登录用户的交易消息，新的在前。未登录时没有消息
 */
public class TradingToRemindActivity extends BaseActivity {

    /**
     * This list instance is shared with the adapter; it is final so that the adapter's reference
     * always points at the live data.
     */
    private final List<TradeMessage> messages = new ArrayList<>();
    private TradeMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_to_remind);
        adapter = new TradeMessageAdapter(this, messages);
        ((ListView) findViewById(R.id.trade_msg_list)).setAdapter(adapter);
        // The request needs the session token, so it is sent only for a logged-in user.
        if (UserSession.getInstance().isLoggedIn()) {
            requestMessages();
        } else {
            findViewById(R.id.trade_msg_empty).setVisibility(View.VISIBLE);
        }
    }

    private void requestMessages() {
        new RequestBuilder<ListResponse<TradeMessage>>()
                .url(ApiConfig.buildUrl("/user/message/tradeMsgList"))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<TradeMessage>>() {
                }.getType())
                .listener(new Listener<ListResponse<TradeMessage>>() {
                    @Override
                    public void onResponse(ListResponse<TradeMessage> response) {
                        if (response.isSuccess()) {
                            // Clearing before addAll replaces the contents. A second response
                            // therefore does not duplicate the earlier rows.
                            messages.clear();
                            messages.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                            // The empty hint follows the refreshed list: zero messages shows it,
                            // and any message hides it.
                            findViewById(R.id.trade_msg_empty).setVisibility(
                                    messages.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            // On failure the previous rows stay on screen, and the server message
                            // is shown.
                            ToastUtil.show(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .build()
                .send(getRequestTag());
    }
}
