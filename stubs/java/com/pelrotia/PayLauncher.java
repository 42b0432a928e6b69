package com.pelrotia;

import android.app.Activity;
import android.widget.Toast;

import com.pelrotia.util.SMLogUtil;
import com.pelrotia.util.SMParamUtil;
import com.pelrotia.util.SMPUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the Shoumi pay SDK's launcher (a billing service that is not rebuilt here). It sends
 * the chosen channel's order parameters to the gateway address the order carries (req_url) and
 * shows what the gateway answers; the gateway stand-in never takes money, so the order stays unpaid.
 */
public class PayLauncher {

    private final String rgba;

    public PayLauncher(String rgba) {
        this.rgba = rgba;
    }

    public void submitOrder(final Activity activity, final Map<String, String> params) {
        final String url = SMParamUtil.getParamFromMap(params, SMPUtil.REQ_URL);
        SMLogUtil.d("submitOrder " + params + " color " + rgba);
        if (url.isEmpty()) {
            Toast.makeText(activity, "发送支付请求失败", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    reply = post(url, params);
                } catch (Exception e) {
                    reply = "";
                }
                final String message = SMParamUtil.getErrMsg(reply);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, "pay-launcher").start();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
