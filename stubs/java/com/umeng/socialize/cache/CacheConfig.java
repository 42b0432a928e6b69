package com.umeng.socialize.cache;

/** Stand-in for the Umeng share SDK's cache settings (share is a service that is not rebuilt here). */
public class CacheConfig {
    public static String cacheDir;
}
