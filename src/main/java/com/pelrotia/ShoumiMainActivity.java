/*
 * Builds a payment-channel list screen entirely in code. onCreate reads the JSON passed in the
 * intent, takes a colour and the channel list from it, and shows a title bar over a list of
 * display names built in the same order as channels. A tap sends that channel's parameters, turned
 * into a map, to PayLauncher together with the colour. An empty list still shows the screen, with
 * the error message from the JSON as a toast.
 */
package com.pelrotia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrotia.dialog.TitleBarFactory;
import com.pelrotia.model.ChannelMode;
import com.pelrotia.util.SMParamUtil;
import com.pelrotia.util.SMPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个支付渠道时的渠道列表：extra "data" 是下单返回的整段 JSON，选中一个渠道后用它的参数下单。
 */
public class ShoumiMainActivity extends Activity {

    /**
     * Holds the channels in list order, so a list position indexes the same entry here.
     */
    private List<ChannelMode> channels = new ArrayList<ChannelMode>();
    /**
     * Read from the JSON; it sets the title bar colour and is handed to each PayLauncher.
     */
    private String rgba;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra(SMPUtil.LIST_DATA);
        // Without the extra there is nothing to show, so the screen closes at once.
        if (data == null) {
            finish();
            return;
        }
        rgba = SMParamUtil.getParamFromJson(data, SMPUtil.RGBA);
        channels = SMParamUtil.string2List(SMParamUtil.getParamFromJson(data, SMPUtil.LIST));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title reads "Choose payment method", in white on the colour from the JSON.
        root.addView(TitleBarFactory.createTitleBar(this, "选择支付方式", "#FFFFFF", rgba));

        List<String> names = new ArrayList<String>();
        for (ChannelMode mode : channels) {
            names.add(channelName(mode.getType()));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap makes a new PayLauncher, so tapping twice submits twice.
                new PayLauncher(rgba).submitOrder(ShoumiMainActivity.this,
                        SMParamUtil.Str2Map(channels.get(position).getParams()));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The list is still set up, so the screen stays open, empty, behind the message.
        if (channels.isEmpty()) {
            Toast.makeText(this, SMParamUtil.getErrMsg(data), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matching uses the trimmed type and a prefix; for example "weixin_h5" gets the first label,
     * while an unknown type is returned as it came, untrimmed.
     */
    private static String channelName(String type) {
        String t = type.trim();
        if (t.startsWith(SMPUtil.WECHAT_) || t.startsWith("weixin")) {
            return "微信支付";
        } else if (t.startsWith(SMPUtil.ALIPAY_)) {
            return "支付宝支付";
        } else if (t.startsWith(SMPUtil.QUICKPAY)) {
            return "快捷支付";
        }
        return type;
    }
}
