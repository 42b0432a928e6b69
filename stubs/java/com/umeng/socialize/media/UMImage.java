package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's image media (share is a service that is not rebuilt here). */
public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
