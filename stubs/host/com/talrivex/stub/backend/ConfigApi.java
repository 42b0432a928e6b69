// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host config (the address the app talks to), the app update check and the update's download.
 */
final class ConfigApi {

    private ConfigApi() {
    }

    static void register(Backend backend) {
        backend.route("/config/host.txt", call -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("domain", call.state.getAddress());
            reply.put("protocal", "http");
            return reply;
        });
        backend.route("/user/checkVersion", call -> {
            String version = call.param("version");
            if (version == null || version.isEmpty()) {
                return Reply.fail(400, "缺少版本号");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("versionStatus", call.state.versionStatus(version));
            data.put("url", call.state.getApkUrl());
            data.put("desc", call.state.getReleaseNote());
            return Reply.ok(data);
        });
        // the package the phone's update check advertises: a small file holding the release note
        backend.route("/download/app.apk", call -> ("Magnifier " + call.state.getReleaseNote())
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
