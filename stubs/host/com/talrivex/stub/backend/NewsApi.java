// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * News by section (1 notices, 2 banners, 3 popup ads), the system messages and the user's trade
 * messages.
 */
final class NewsApi {

    private NewsApi() {
    }

    static void register(Backend backend) {
        backend.route("/user/newsArticle/newsListBySection", call -> {
            int type = call.intParam("type", 1);
            int pageSize = call.intParam("pageSize", 10);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("newsNoticeList", call.state.newsList(type, pageSize));
            return Reply.ok(data);
        });
        backend.route("/news/banner.png", call -> {  // a banner's picture: one plain colour
            BufferedImage image = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = image.createGraphics();
            canvas.setColor(new Color(0x24, 0x3B, 0x6B));
            canvas.fillRect(0, 0, 720, 300);
            canvas.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
        backend.route("/user/message/sysMsgList", call -> Reply.ok(call.state.systemMessages()));
        backend.route("/user/message/sysMsgInfo", call -> {
            Map<String, String> message = call.state.systemMessage(call.param("id"));
            if (message == null) {
                return Reply.fail(404, "消息不存在");
            }
            return Reply.ok(message);
        });
        backend.route("/user/message/tradeMsgList", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            List<Map<String, String>> messages = call.state.tradeMessages(user);
            return Reply.ok(messages);
        });
    }
}
