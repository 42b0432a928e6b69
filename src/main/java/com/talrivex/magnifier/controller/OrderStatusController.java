/*
 * Queries an order's status at "/order/order/orderStatus" on a new background thread and passes
 * the reply to the activity. queryOrderStatus sends the session token and the bundle's "orderId".
 * The ControllerHandler built in the constructor routes the worker's reply to onMessage, which
 * wraps it in a Message whose what is the reply's code.
 */
package com.talrivex.magnifier.controller;

import android.os.Bundle;
import android.os.Message;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.network.http.HttpRequestRunnable;
import com.miberio.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderStatusController extends HttpController {

    private ControllerHandler handler = null;

    public OrderStatusController(BaseActivity activty) {
        super(activty);
        handler = new ControllerHandler(this);
    }


    /**
     * 查询订单的状态
     */
    public void queryOrderStatus(Bundle bundle){
        try {
            if (bundle != null) {
                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
                // getString returns null when "orderId" is absent, and the request is still sent.
                requestParams.add(new BasicNameValuePair("orderId", bundle.getString("orderId")));
                Thread thread = new Thread(new HttpRequestRunnable("/order/order/orderStatus", requestParams, handler));
                thread.start();
            }
        }catch (Exception ex ){
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        try {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                if (msg == null) {
                    activity.onEventHttpSendFailed();
                }
                // what 1 marks a delivered reply; any other value is reported as a send failure.
                // Unlike the buy controller, no data field is parsed, so arg1 stays 0.
                if (1 == msg.what) {
                    Message receiveMsg = new Message();
                    String responseJson = (String) msg.obj;
                    // A code that is missing or not an integer throws here, and the catch reports
                    // onEventHttpServerException instead.
                    receiveMsg.what = Integer.parseInt(Util.getJsonValue(responseJson, "code"));
                    receiveMsg.obj = responseJson;
                    activity.processHttpResponse(receiveMsg, "/order/order/orderStatus");
                } else {
                    activity.onEventHttpSendFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SimpleLogger.log("catch(Exception",e.getLocalizedMessage());
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.onEventHttpServerException();
            }
        }

    }
}
