// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Server time, the view display switches and the server areas (environments).
 */
final class SysApi {

    private SysApi() {
    }

    static void register(Backend backend) {
        backend.route("/user/sys/getSysTime", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("currentTime", call.state.now());
            return Reply.ok(data);
        });
        backend.route("/user/sys/getViewDisplay", call -> Reply.ok(call.state.viewDisplay()));
        backend.route("/user/sys/getUrlList", call -> Reply.ok(call.state.environments()));
        backend.route("/user/sys/getUrl", call -> {
            String domain = call.state.environmentDomain(call.intParam("type", 1));
            if (domain == null) {
                return Reply.fail(404, "没有这个区");
            }
            return Reply.ok(domain);
        });
    }
}
