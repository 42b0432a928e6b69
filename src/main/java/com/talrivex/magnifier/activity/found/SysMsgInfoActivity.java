/*
 * One activity serves two modes, and the "id" extra picks between them. With no id it requests the
 * message list into the adapter and shows an empty hint for zero rows. Tapping a row starts a new
 * instance of this same class with that row's id, so the detail opens as a separate screen. With
 * an id it hides the list, shows the detail panel and fetches that single message.
 */
package com.talrivex.magnifier.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.SystemMessageAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 系统消息。带 "id" 打开时显示这一条消息的详情，否则显示消息列表，点一条打开它的详情
 */
public class SysMsgInfoActivity extends BaseActivity {

    /**
     * The adapter is created only in list mode; in detail mode it stays null, so detail code must
     * not use it.
     */
    private SystemMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_info);
        String id = getIntent().getStringExtra("id");
        // TextUtils.isEmpty treats a missing extra (null) and "" the same, so both open the list.
        if (TextUtils.isEmpty(id)) {
            ListView listView = (ListView) findViewById(R.id.sys_msg_list);
            adapter = new SystemMessageAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                    // The cast assumes that every item the adapter returns is a MessageInfoModel.
                    MessageInfoModel message = (MessageInfoModel) parent.getItemAtPosition(position);
                    // Relaunching this class with an id makes the new instance take the detail
                    // branch below.
                    Intent intent = new Intent(SysMsgInfoActivity.this, SysMsgInfoActivity.class);
                    intent.putExtra("id", message.getId());
                    startActivity(intent);
                }
            });
            // The request runs after the adapter is attached, because the response writes straight
            // into it.
            requestMessages();
        } else {
            findViewById(R.id.sys_msg_list).setVisibility(View.GONE);
            findViewById(R.id.sys_msg_detail).setVisibility(View.VISIBLE);
            requestMessage(id);
        }
    }

    private void requestMessages() {
        new RequestBuilder<ListResponse<MessageInfoModel>>()
                .url(ApiConfig.buildUrl("/user/message/sysMsgList"))
                .type(new TypeToken<ListResponse<MessageInfoModel>>() {
                }.getType())
                .listener(new Listener<ListResponse<MessageInfoModel>>() {
                    @Override
                    public void onResponse(ListResponse<MessageInfoModel> response) {
                        if (response.isSuccess()) {
                            // The server list is copied into a new ArrayList before the adapter
                            // gets it. notifyDataSetChanged then redraws the rows.
                            adapter.setMessages(new ArrayList<>(response.getData()));
                            adapter.notifyDataSetChanged();
                            // The empty hint is decided from the adapter's count after the update.
                            // For example, 0 messages makes it visible, and 3 messages hides it.
                            findViewById(R.id.sys_msg_empty).setVisibility(
                                    adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            // On failure the old list stays as it was, and only the server message
                            // is shown.
                            ToastUtil.show(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * Fetches one message by the id from the intent and fills the three detail views: title, date
     * and content.
     */
    private void requestMessage(String id) {
        new RequestBuilder<Response<MessageInfoModel>>()
                .url(ApiConfig.buildUrl("/user/message/sysMsgInfo"))
                .addParam("id", id)
                .type(new TypeToken<Response<MessageInfoModel>>() {
                }.getType())
                .listener(new Listener<Response<MessageInfoModel>>() {
                    @Override
                    public void onResponse(Response<MessageInfoModel> response) {
                        if (response.isSuccess()) {
                            MessageInfoModel message = response.getData();
                            ((TextView) findViewById(R.id.sys_msg_info_title)).setText(message.getTitle());
                            ((TextView) findViewById(R.id.sys_msg_info_date)).setText(DateUtil.formatDate(message.getUpdateDate()));
                            ((TextView) findViewById(R.id.sys_msg_info_content)).setText(message.getContent());
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .build()
                .send(getRequestTag());
    }
}
