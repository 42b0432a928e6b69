package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's image media (share is a service that is not rebuilt here). */
public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
