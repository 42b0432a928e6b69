/*
 * Keeps an estimate of server time. A static task on the main looper fetches the server clock,
 * stores it with the device's elapsed-realtime reading at that moment, and reschedules itself.
 * Between syncs, getCurrentTimestamp adds the time elapsed since the last successful sync to the
 * stored server time. Instances serve only as the parsed response payload that carries
 * currentTime.
 */
package com.talrivex.magnifier.model.newmodel;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

/**
 * 服务器时间：定时向服务器同步，之后按本机开机时长推算当前的服务器时间
 */
public class ServerTime {

    /** 同步间隔：10 分钟 */
    public static final long SYNCHRONIZE_INTERVAL = 10 * 60 * 1000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * -1 means no sync has succeeded yet. It is written together with elapsedAtSync only in the
     * response listener.
     */
    private static long serverTimeAtSync = -1;
    private static long elapsedAtSync;

    /**
     * Sends a sync request and then posts itself again. The loop keeps running every interval
     * until stop removes it, and a failed request does not break the loop, because rescheduling
     * does not wait for the response.
     */
    private static final Runnable synchronizeTask = new Runnable() {
        @Override
        public void run() {
            synchronize();
            handler.postDelayed(this, SYNCHRONIZE_INTERVAL);
        }
    };

    private long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * 立即同步一次，之后每 10 分钟同步一次
     */
    public static void scheduleSynchronize() {
        // Removing the task first keeps repeated calls from stacking several loops on the handler.
        handler.removeCallbacks(synchronizeTask);
        handler.post(synchronizeTask);
    }

    public static void stop() {
        handler.removeCallbacks(synchronizeTask);
    }

    /**
     * 当前的服务器时间（毫秒）；还没同步成功过时为 -1
     */
    public static Long getCurrentTimestamp() {
        if (serverTimeAtSync == -1) {
            return -1L;
        }
        // elapsedRealtime keeps counting through deep sleep and is unaffected by changes to the
        // wall clock. For example, a server time of 1,000,000 synced at elapsed 5,000 and read at
        // elapsed 65,000 gives 1,060,000.
        return serverTimeAtSync + SystemClock.elapsedRealtime() - elapsedAtSync;
    }

    private static void synchronize() {
        new RequestBuilder<Response<ServerTime>>()
                .url(ApiConfig.buildUrl("/user/sys/getSysTime"))
                .type(new TypeToken<Response<ServerTime>>() {
                }.getType())
                .listener(new Listener<Response<ServerTime>>() {
                    @Override
                    public void onResponse(Response<ServerTime> response) {
                        // On a failed or empty response the previous values are kept, so the
                        // estimate goes on extrapolating from the last good sync.
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            serverTimeAtSync = response.getData().getCurrentTime();
                            elapsedAtSync = SystemClock.elapsedRealtime();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send();
    }
}
