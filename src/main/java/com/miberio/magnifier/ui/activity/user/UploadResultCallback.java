/*
 * Callback through which an upload reports its Message and resulting image path.
 */
package com.miberio.magnifier.ui.activity.user;

import android.os.Message;

import com.wenen.miberio.lib_xandroid.ui.BaseView;

public interface UploadResultCallback extends BaseView {
        void onUploadResult(Message msg, String image);

}
