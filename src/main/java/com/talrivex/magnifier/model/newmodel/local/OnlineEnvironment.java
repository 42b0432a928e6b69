/*
 * Keeps one process-wide list of region addresses fetched from /user/sys/getUrlList.
 * requestEnvironments sends the request asynchronously, and only a successful response with
 * non-null data replaces the static instance. getOnlineEnvironment therefore returns null until
 * the first such response arrives, and it keeps the last good list after later failures. Callers
 * look up a single region in that list with getEnvironment(type).
 */
package com.talrivex.magnifier.model.newmodel.local;

import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.util.List;

/**
 * 服务器下发的各区（1、2、3 区）地址；取到之前为 null
 */
public class OnlineEnvironment {

    private static OnlineEnvironment onlineEnvironment;

    private final List<Environment> environments;

    public OnlineEnvironment(List<Environment> environments) {
        this.environments = environments;
    }

    public static OnlineEnvironment getOnlineEnvironment() {
        return onlineEnvironment;
    }

    public static void requestEnvironments() {
        // Errors go to a SimpleErrorListener with toasts turned off, so a failed fetch is only
        // logged and the previous instance stays in place.
        new RequestBuilder<ListResponse<Environment>>()
                .url(ApiConfig.buildUrl("/user/sys/getUrlList"))
                .type(new TypeToken<ListResponse<Environment>>() {
                }.getType())
                .listener(new Listener<ListResponse<Environment>>() {
                    @Override
                    public void onResponse(ListResponse<Environment> response) {
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            onlineEnvironment = new OnlineEnvironment(response.getData());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send();
    }

    /**
     * 某一区的地址；没有这个区时为 null
     */
    public Environment getEnvironment(int type) {
        for (Environment environment : environments) {
            // The null check comes first because unboxing a null type would throw, so an entry
            // with no type never matches. With entries for types 1, 2 and 3, asking for type 4
            // falls through the loop and returns null.
            if (environment.getType() != null && environment.getType() == type) {
                return environment;
            }
        }
        return null;
    }
}
