/*
 * Asks the server for the identity-photo status with the session token: SessionChecker posts to
 * the check path, accepts only a successful reply that has data, and calls store, which puts that
 * data into UserSession.
 */
package com.talrivex.magnifier.presenter;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;

/**
 * 查询身份证照片认证状态（-1 未上传，0 审核中，1 通过，2 未通过），成功时存入 UserSession。
 */
public class IdentityPhotoChecker extends SessionChecker<AuthIdentityInfo> {

    public IdentityPhotoChecker(String token) {
        super(token, "/user/user/checkIdentityImages", new TypeToken<Response<AuthIdentityInfo>>() {}.getType());
    }

    @Override
    protected void store(AuthIdentityInfo info) {
        UserSession.getInstance().setIdentityInfo(info);
    }
}
