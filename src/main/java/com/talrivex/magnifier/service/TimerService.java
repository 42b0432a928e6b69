/*
 * Runs a one-second tick on a main-looper Handler that re-posts itself until onDestroy removes it.
 * The last market status is cached in a static field, read by the tick and by other code through
 * createMarketInfo. Volley requests refresh that cache at start and every 60 ticks; failed or
 * unsuccessful responses leave it unchanged.
 */
package com.talrivex.magnifier.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.config.ViewConfig;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.HashMap;

/**
 * 定时器服务：每秒发一次广播 com.action.update_per_second(带计数 timer_counter 和 is_stock_refresh：
 * 开市时为 true，股票页面据此刷新行情)，
 * 每分钟(和启动时)向服务器取一次股票市场状态。
 */
public class TimerService extends Service {
    public static final String ACTION_UPDATE_PER_SECOND = "com.action.update_per_second";
    public static final String MARKET_STATUS_PATH = "/market/market/marketStatus";
    private static final long PERIOD = 1000;
    private static final int MARKET_INFO_TICKS = 60;

    /**
     * Static, so the status outlives a service instance and is shared by all callers. It is
     * written only from a successful response that has data.
     */
    private static MarketInfo marketInfo;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int ticks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // ticks starts at 0, so the first run fetches at once and later fetches fall on ticks
            // 60, 120 and so on. The counter sent is the value after incrementing, so the first
            // broadcast carries 1.
            if (ticks % MARKET_INFO_TICKS == 0) {
                fetchMarketInfo();
            }
            ticks++;
            // The fetch above is asynchronous, so this tick still reads the previously cached
            // status.
            Intent intent = new Intent(ACTION_UPDATE_PER_SECOND);
            intent.putExtra(ViewConfig.EXTRAS_KEY_STR.TIMER_COUNTER_KEY, ticks);
            // 股票行情只在开市(市场状态不是休市)时刷新
            intent.putExtra(ViewConfig.EXTRAS_KEY_STR.IS_STOCK_REFRESH_KEY, !createMarketInfo().isInvalid());
            sendBroadcast(intent);
            // The delay counts from the end of this run, not from a fixed schedule.
            handler.postDelayed(this, PERIOD);
        }
    };

    /**
     * 最近取到的市场状态；还没取到时是休市。
     */
    public static MarketInfo createMarketInfo() {
        // Returns a fresh MarketInfo when nothing is cached, so callers never get null.
        if (marketInfo != null) {
            return marketInfo;
        }
        return new MarketInfo();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(tick);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed. onCreate then
        // restarts the tick with ticks back at 0.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable breaks the re-post chain; without it the tick would go on
        // running on the main looper after destroy.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void fetchMarketInfo() {
        // Posts an empty parameter map to the market status path and decodes the reply as
        // Response<MarketInfo>.
        cn.bvin.lib.module.net.volley.GsonRequest<Response<MarketInfo>> request =
                new cn.bvin.lib.module.net.volley.GsonRequest<Response<MarketInfo>>(Request.Method.POST,
                        ApiConfig.buildUrl(MARKET_STATUS_PATH), new HashMap<String, Object>(),
                        new TypeToken<Response<MarketInfo>>() {
                        }.getType(),
                        new com.android.volley.Response.Listener<Response<MarketInfo>>() {
                            @Override
                            public void onResponse(Response<MarketInfo> response) {
                                if (response != null && response.isSuccess() && response.getData() != null) {
                                    marketInfo = response.getData();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        cn.bvin.lib.module.net.volley.RequestManager.addRequest(request);
    }
}
