/*
 * Validates a login name and password, sends them to the "/user/login" endpoint on a background
 * thread, and turns the reply into a Message for the owning activity. login runs
 * validateLoginInput first; a non-zero code goes to the activity at once, while zero starts an
 * HttpRequestRunnable that reports back through handler. onMessage parses the JSON reply, stores
 * the user on code 200, and hands each parsed result to processHttpResponse under the same path,
 * so local validation codes and server codes arrive through one callback.
 */
package com.talrivex.magnifier.controller;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.network.http.HttpRequestRunnable;
import com.talrivex.magnifier.network.http.UpdateUmengDeviceId;
import com.miberio.magnifier.utils.GsonHelper;
import com.miberio.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录控制器
 */
public class LoginController extends HttpController {

    /**
     * Built with this controller and passed to each HttpRequestRunnable so the request result
     * comes back here.
     */
    private ControllerHandler handler = null;

    public LoginController(BaseActivity activity) {
        super(activity);
        handler = new ControllerHandler(this);
    }

    /**
     * Checks run name first, then password, and the first failure is returned. Trimming changes
     * only these local copies. Example: "  abc  " trims to "abc", 3 characters, giving 91002;
     * "user.name1" fails on '.', giving 91003. Underscores pass both patterns.
     */
    private int validateLoginInput(String loginName, String password) {

        if (loginName != null && !"".equals(loginName)) {
            loginName = loginName.trim();
        }

        if (password != null && !"".equals(password)) {
            password = password.trim();
        }

        if (loginName == null || "".equals(loginName)) {
            return 91001;  //用户名不能为空
        }
        if (loginName.length() < 6 || loginName.length() > 36) {
            return 91002;   //用户名长度需在6～36个字符之间
        }
        if (!Pattern.matches("[a-zA-Z0-9_]*", loginName)) {
            return 91003;   //用户名由字母、数字组成
        }

        if (password == null || "".equals(password)) {
            return 91004;   //登录密码不能为空
        }

        if (password.length() < 6 || password.length() > 36) {
            return 91005;    //密码长度需在6～36个字符之间
        }
        if (!Pattern.matches("[a-zA-Z0-9_]*", password)) {
            return 91006;    //密码由字母、数字组成
        }

        return 0;
    }

    @Override
    public void onMessage(Message msg) {
        try {
            BaseActivity activity = activityRef.get();

            if (activity != null) {
                if (msg == null) {
                    activity.onEventHttpSendFailed();
                }

                // A what of 1 carries the raw response body as a String in obj; any other value is
                // reported as a send failure.
                if (1 == msg.what) {

                    Message newMsg = new Message();
                    String str = (String) msg.obj;
                    Log.d("TEST", "response received");
                    // The server "code" becomes newMsg.what; a missing or non-numeric code throws
                    // and ends in onEventHttpServerException below.
                    newMsg.what = Integer.parseInt(Util.getJsonValue(str, "code"));
                    newMsg.obj = Util.getJsonValue(str, "msg");
                    if (newMsg.what == 200) {
                        String data = Util.getJsonValue(str, "data");
                        saveLoginUser(data);
                    } else if (newMsg.what == 406) {
                        String errParam = Util.getJsonValue(str, "errparam");
                        String msgContent = Util.getJsonValue(str,"msg");
                        String data = Util.getJsonValue(str,"data");
                        Bundle bundle=new Bundle();
                        bundle.putString("errparam",errParam);
                        bundle.putString("msg",msgContent);
                        bundle.putString("data",data);
                        newMsg.setData(bundle);
                    }
                    activity.processHttpResponse(newMsg, "/user/login");

                } else {
                    activity.onEventHttpSendFailed();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.onEventHttpServerException();
            }
        }
    }

    /**
     * Parses the "data" JSON into a LoginModel, which UserSession.updateUser loads into memory and
     * saves, then triggers the device id update.
     */
    public void saveLoginUser(String str) {
        LoginModel loginModel = (LoginModel) GsonHelper.getInstance().fromJson(str, LoginModel.class);
        UserSession.getInstance().updateUser(loginModel);
        UpdateUmengDeviceId.getInstance().update();
    }

    /**
     * Returns false only for a null bundle or an exception; true means either the request thread
     * started or a validation code was delivered.
     */
    public boolean login(Bundle bundle) {
        if (bundle == null) {
            return false;
        }

        try {
            String loginName = bundle.getString("loginName");
            String password = bundle.getString("password");

            int retcode = validateLoginInput(loginName, password);
            if (retcode == 0) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("loginName", loginName.trim()));
                params.add(new BasicNameValuePair("password", Util.encodePassword(password)));

                Thread t = new Thread(new HttpRequestRunnable("/user/login",
                        params, handler));
                t.start();
            } else {
                BaseActivity activity = activityRef.get();

                if (activity != null) {
                    // Validation failures reuse the response path: what holds the 9100x code, obj
                    // stays unset, and delivery happens on the caller's thread.
                    Message msg = new Message();
                    msg.what = retcode;

                    activity.processHttpResponse(msg, "/user/login");
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
