/*
 * Ties the NettyClient singleton to the activity lifecycle, pausing it in onPause and resuming it
 * in onResume. registerNettyHandler adds a handler that logs socket errors and ignores single
 * quote data, and onDestroy removes it. Subclasses inherit this lifecycle handling.
 */
package com.talrivex.magnifier.activity.trade;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;

public class BaseProductActivity extends BaseActivity {
    private NettyHandler nettyHandler;

    private void registerNettyHandler() {
        //注册Socket的Handler，其目的，就是接受socket服务器发过来的数据
        nettyHandler = new NettyHandler() {

            @Override
            public void onReceiveSingleData(FuturesQuotaData data) {

            }

            @Override
            public void onError(String message) {
                SimpleLogger.log("NettyHandler.onError", message);
            }
        };
        // The handler stays registered on the shared client until unregisterNettyHandler runs in
        // onDestroy.
        NettyClient.getInstance().addHandler(nettyHandler);
    }

    private void unregisterNettyHandler() {
        if (nettyHandler != null) {
            NettyClient.getInstance().removeHandler(nettyHandler);
            // Clearing the field makes a second call do nothing and lets registerNettyHandler add
            // a fresh handler.
            nettyHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNettyHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NettyClient.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NettyClient.getInstance().resume();

    }
}
