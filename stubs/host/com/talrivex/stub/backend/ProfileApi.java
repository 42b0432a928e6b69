// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's profile: nickname (changed once), signature, real name with ID number, the head
 * portrait and the three identity photos received by multipart upload (stored, then pending
 * review; served back at /user/user/image?key=...). The status checks are in MoneyApi.
 */
final class ProfileApi {

    private ProfileApi() {
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String imageUrl(Call call, State.User user, String name) {
        return "http://" + call.state.getAddress() + "/user/user/image?key=" + user.id + "-" + name;
    }

    static void register(Backend backend) {
        backend.route("/user/user/updUserNick", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String nick = call.param("nick") == null ? "" : call.param("nick").trim();
            int length = 0;
            for (char c : nick.toCharArray()) {
                length += c < 0x80 ? 1 : 2;
            }
            if (user.nickStatus == 1) {
                return Reply.fail(AccountApi.BAD_REQUEST, "昵称只能修改一次");
            }
            if (length < 4 || length > 16) {
                return Reply.fail(AccountApi.BAD_REQUEST, "昵称长度为4-16个字符");
            }
            synchronized (call.state) {
                user.nickName = nick;
                user.nickStatus = 1;
                user.nickUpdateDate = today();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("nick", user.nickName);
            data.put("nickUpdateDate", user.nickUpdateDate);
            return Reply.envelope(Reply.OK, "昵称修改成功", data);
        });
        backend.route("/user/user/updPersonalSign", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String sign = call.param("personalSign") == null ? "" : call.param("personalSign");
            if (sign.length() > 50) {
                return Reply.fail(AccountApi.BAD_REQUEST, "个性签名不能超过50个字");
            }
            synchronized (call.state) {
                user.personSign = sign;
            }
            return Reply.envelope(Reply.OK, "个性签名修改成功", sign);
        });
        backend.route("/user/user/authUser", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String realName = call.param("realName");
            String idCard = call.param("idCard");
            if (user.realName != null) {
                return Reply.fail(AccountApi.BAD_REQUEST, "您已完成实名认证");
            }
            if (realName == null || !realName.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
                return Reply.fail(AccountApi.BAD_REQUEST, "请输入正确的真实姓名");
            }
            if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                return Reply.fail(AccountApi.BAD_REQUEST, "请输入正确的身份证号");
            }
            synchronized (call.state) {
                user.realName = realName;
                user.idCard = idCard.toUpperCase();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("realName", user.realName);
            data.put("idCard", user.idCard);
            return Reply.envelope(Reply.OK, "实名认证成功", data);
        });
        backend.route("/user/user/uploadImages", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            for (String name : new String[]{"image1", "image2", "image3"}) {
                byte[] image = call.files.get(name);
                if (image == null || image.length == 0) {
                    return Reply.fail(AccountApi.BAD_REQUEST, "请上传3张照片");
                }
            }
            synchronized (call.state) {
                for (String name : new String[]{"image1", "image2", "image3"}) {
                    user.photos.put(name, call.files.get(name));
                }
                user.identityStatus = 0;
                user.identityRemark = "";
                user.identityUploadedAt = System.currentTimeMillis();
            }
            return Reply.envelope(Reply.OK, "上传成功", "上传成功");
        });
        backend.route("/user/user/uploadHeadPicture", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            byte[] image = call.files.get("image");
            if (image == null || image.length == 0) {
                return Reply.fail(AccountApi.BAD_REQUEST, "请选择头像");
            }
            String url;
            synchronized (call.state) {
                String name = "head" + System.nanoTime();
                user.photos.put(name, image);
                url = imageUrl(call, user, name);
                user.headPicture = url;
            }
            return Reply.envelope(Reply.OK, "头像上传成功", url);
        });
        backend.route("/user/user/image", call -> {
            String key = call.param("key");
            int dash = key == null ? -1 : key.indexOf('-');
            if (dash < 0) {
                return Reply.fail(404, "没有该图片");
            }
            synchronized (call.state) {
                for (State.User user : call.state.users()) {
                    if (String.valueOf(user.id).equals(key.substring(0, dash)) && user.photos.containsKey(key.substring(dash + 1))) {
                        return user.photos.get(key.substring(dash + 1));
                    }
                }
            }
            return Reply.fail(404, "没有该图片");
        });
    }
}
