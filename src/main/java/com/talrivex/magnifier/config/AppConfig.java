package com.talrivex.magnifier.config;

import com.talrivex.magnifier.App;

/**
 * 应用配置
 */
public class AppConfig {

    /**
     * 本地缓存目录（应用缓存目录下的一级目录，以 / 结尾）
     */
    public static final String CACHE_DIR = App.getAppContext().getCacheDir().getAbsolutePath() + "/magnifier/";
}
