/*
 * Sends buy orders to "/order/order/buy", starting a new background thread for each call, and
 * relays the reply to the owning activity. Both submit methods attach the session token and an
 * "orderData" JSON string, and hand the shared ControllerHandler to HttpRequestRunnable. That
 * handler calls onMessage, which wraps the raw reply in a Message whose what holds the reply's
 * code and passes it to processHttpResponse.
 */
package com.talrivex.magnifier.controller;

import android.os.Bundle;
import android.os.Message;

import cn.bvin.lib.debug.SimpleLogger;

import com.google.gson.Gson;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.StockPayOrderData;
import com.talrivex.magnifier.network.http.HttpRequestRunnable;
import com.miberio.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BuyOrderController extends HttpController {

	/**
	 * Created in the constructor with the no-argument Handler constructor, so it binds to the
	 * Looper of the constructing thread, and onMessage runs on that thread.
	 */
	private ControllerHandler handler = null;

	public BuyOrderController(BaseActivity activty) {
		super(activty);
		handler = new ControllerHandler(this);
	}

	public void submitBuyOrder(Bundle bundle) {
		try {
			if(bundle!= null) {
				// Builds {"data":[{...}]}. bundleData goes into the array before it is filled;
				// this works because the array holds the object itself, so keys added later still
				// appear in toString().
				JSONObject orderData = new JSONObject();
				JSONObject bundleData = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(0,bundleData);
				orderData.put("data", jsonArray);
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

				Set<String> keys = bundle.keySet();

				for(String key : keys){
					// Each Bundle entry becomes a property under its own key, holding the value as
					// returned by bundle.get.
					bundleData.put(key, bundle.get(key));
				}

				requestParams.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
				requestParams.add(new BasicNameValuePair("orderData", orderData.toString()));
				System.out.println("BuyStockOrder :" + orderData.toString());
				Thread thread = new Thread(new HttpRequestRunnable("/order/order/buy", requestParams, handler));
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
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
				// what 1 marks a delivered reply. The JSON "code" then becomes receiveMsg.what, so
				// a reply with code 200 and data 57 gives what 200 and arg1 57.
				if (1 == msg.what) {
					Message receiveMsg = new Message();
					String responseJson = (String) msg.obj;
					receiveMsg.what = Integer.parseInt(Util.getJsonValue(responseJson, "code"));
					receiveMsg.obj = responseJson;
					String dataStr =  Util.getJsonValue(responseJson, "data");
					if (dataStr != null && dataStr.length() > 0) {
						// A data value that is not an integer throws here and lands in the catch,
						// which reports onEventHttpServerException instead of a response.
						receiveMsg.arg1 = Integer.parseInt(dataStr);
					}
					activity.processHttpResponse(receiveMsg, "/order/order/buy");
				} else {
					activity.onEventHttpSendFailed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SimpleLogger.log("processHttpResponse",e.getLocalizedMessage());
			BaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.onEventHttpServerException();
			}
		}

	}

	/**
	 * Serializes the whole object with Gson as orderData. The reply returns through the same
	 * handler and onMessage path as submitBuyOrder.
	 */
	public void submitStockPayOrder(StockPayOrderData stockBuyOrderData){
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
		Gson gson = new Gson();
		requestParams.add(new BasicNameValuePair("orderData", gson.toJson(stockBuyOrderData)));
		Thread thread = new Thread(new HttpRequestRunnable("/order/order/buy", requestParams, handler));
		thread.start();
	}
}
