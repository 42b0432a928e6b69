/*
 * Saves a login result: the user is written into UserSession first, then the Umeng device-id
 * update is started through its shared instance.
 */
package com.talrivex.magnifier.presenter;

import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.network.http.UpdateUmengDeviceId;

/**
 * 登录结果的保存：注册、找回密码等接口直接返回登录信息时，与密码登录一样写入会话。
 */
public class LoginPresenter {

    public static void saveLogin(LoginModel loginModel) {
        UserSession.getInstance().updateUser(loginModel);
        UpdateUmengDeviceId.getInstance().update();
    }
}
