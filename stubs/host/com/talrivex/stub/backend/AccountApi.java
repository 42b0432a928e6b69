package com.talrivex.stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SMS codes (the SMS gateway's stand-in prints them, see State.issueSmsCode), registration,
 * finding a password by SMS, binding a phone, changing the password and the staff password check.
 * A user is answered in the LoginModel shape (tokenInfo, userInfo, nickStatus, nickUpdateDate).
 */
final class AccountApi {

    static final int ALREADY_REGISTERED = 407;
    static final int NOT_REGISTERED = 408;
    static final int BAD_REQUEST = 400;

    private AccountApi() {
    }

    static Map<String, Object> loginData(State.User user) {
        Map<String, Object> tokenInfo = new LinkedHashMap<>();
        tokenInfo.put("token", user.token);
        tokenInfo.put("userSecret", user.userSecret);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("userId", user.id);
        userInfo.put("tele", user.tele);
        userInfo.put("name", user.tele);
        userInfo.put("nick", user.nickName);
        userInfo.put("nickName", user.nickName);
        userInfo.put("personSign", user.personSign);
        userInfo.put("headPicture", user.headPicture);
        userInfo.put("staff", user.staff);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tokenInfo", tokenInfo);
        data.put("userInfo", userInfo);
        data.put("nickStatus", user.nickStatus);
        data.put("nickUpdateDate", user.nickUpdateDate);
        return data;
    }

    static boolean isPhone(String tele) {
        return tele != null && tele.matches("1\\d{10}");
    }

    static void register(Backend backend) {
        backend.route("/user/sms/getRegCode", call -> {
            String tele = call.param("tele");
            if (!isPhone(tele)) {
                return Reply.fail(BAD_REQUEST, "请输入正确的手机号");
            }
            if (call.state.userByTele(tele) != null) {
                return Reply.fail(ALREADY_REGISTERED, "该手机号已注册，请直接登录");
            }
            call.state.issueSmsCode("reg", tele);
            return Reply.ok("验证码已发送");
        });
        backend.route("/user/sms/authRegCode", call -> checkCode(call, "reg", call.param("code")));
        backend.route("/user/register", call -> {
            String tele = call.param("tele");
            String password = call.param("password");
            if (call.state.userByTele(tele) != null) {
                return Reply.fail(ALREADY_REGISTERED, "该手机号已注册，请直接登录");
            }
            if (!call.state.smsCodeMatches("reg", tele, call.param("authCode"))) {
                return Reply.fail(BAD_REQUEST, "验证码错误或已失效");
            }
            if (password == null || password.length() < 6) {
                return Reply.fail(BAD_REQUEST, "密码至少6位");
            }
            State.User user = call.state.register(tele, password);
            // the invitation page (the share link's ?inviter=) registers a friend with the inviter's id
            for (State.User inviter : call.state.users()) {
                if (String.valueOf(inviter.id).equals(call.param("inviter"))) {
                    call.state.promotion.invite(inviter, user);
                }
            }
            call.state.consumeSmsCode("reg", tele);
            call.state.login(tele, password);
            return Reply.envelope(Reply.OK, "注册成功", loginData(user));
        });

        backend.route("/user/sms/findLoginPwdCode", call -> {
            String tele = call.param("tele");
            if (!isPhone(tele)) {
                return Reply.fail(BAD_REQUEST, "请输入正确的手机号");
            }
            if (call.state.userByTele(tele) == null) {
                return Reply.fail(NOT_REGISTERED, "该手机号尚未注册，是否立即注册？");
            }
            call.state.issueSmsCode("findPwd", tele);
            return Reply.ok("验证码已发送");
        });
        backend.route("/user/sms/authLoginPwdCode", call -> checkCode(call, "findPwd", call.param("code")));
        backend.route("/user/user/findLoginPwd", call -> {
            String tele = call.param("tele");
            String password = call.param("password");
            State.User user = call.state.userByTele(tele);
            if (user == null) {
                return Reply.fail(NOT_REGISTERED, "该手机号尚未注册");
            }
            if (!call.state.smsCodeMatches("findPwd", tele, call.param("authCode"))) {
                return Reply.fail(BAD_REQUEST, "验证码错误或已失效");
            }
            if (password == null || password.length() < 6) {
                return Reply.fail(BAD_REQUEST, "密码至少6位");
            }
            call.state.consumeSmsCode("findPwd", tele);
            call.state.setPassword(user, password);
            call.state.login(tele, password);
            return Reply.envelope(Reply.OK, "重置成功", loginData(user));
        });

        backend.route("/user/sms/sendBindTele", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String tele = call.param("tele");
            if (!isPhone(tele)) {
                return Reply.fail(BAD_REQUEST, "请输入正确的手机号");
            }
            State.User owner = call.state.userByTele(tele);
            if (owner != null && owner != user) {
                return Reply.fail(ALREADY_REGISTERED, "该手机号已注册，请直接登录");
            }
            call.state.issueSmsCode("bind", tele);
            return Reply.ok("验证码已发送");
        });
        backend.route("/user/sms/checkBindTeleCode", call -> checkCode(call, "bind", call.param("authCode")));
        backend.route("/user/user/bindTele", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String tele = call.param("tele");
            String password = call.param("password");
            if (!call.state.takeSmsVerified("bind", tele)) {
                return Reply.fail(BAD_REQUEST, "请先验证手机号");
            }
            if (password == null || password.length() < 6) {
                return Reply.fail(BAD_REQUEST, "密码至少6位");
            }
            if (!call.state.bindTele(user, tele, password)) {
                return Reply.fail(ALREADY_REGISTERED, "该手机号已被其他账号绑定");
            }
            return Reply.envelope(Reply.OK, "绑定成功", loginData(user));
        });

        backend.route("/user/user/updLoginPwd", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            if (!call.state.passwordMatches(user, call.param("oldPassword"))) {
                return Reply.fail(BAD_REQUEST, "原密码错误");
            }
            String password = call.param("newPassword");
            if (password == null || password.length() < 6) {
                return Reply.fail(BAD_REQUEST, "新密码至少6位");
            }
            call.state.setPassword(user, password);
            return Reply.envelope(Reply.OK, "修改成功", "修改成功");
        });
        backend.route("/user/user/check", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            if (!call.state.passwordMatches(user, call.param("password"))) {
                return Reply.fail(BAD_REQUEST, "密码错误");
            }
            return Reply.ok(user.staff);
        });
    }

    private static Object checkCode(Call call, String purpose, String code) {
        String tele = call.param("tele");
        if (!call.state.smsCodeMatches(purpose, tele, code)) {
            return Reply.fail(BAD_REQUEST, "验证码错误或已失效");
        }
        call.state.markSmsVerified(purpose, tele);
        return Reply.ok("验证成功");
    }
}
