package com.umeng.socialize.utils;

/** Stand-in for the Umeng share SDK's message texts (share is a service that is not rebuilt here). */
public class UmengText {
    public static final String CLEAN_CACHE_ERROR = "清理缓存出错：";
}
