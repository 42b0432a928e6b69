/*
 * Starts and stops TimerService through a lazily created single instance. The instance holds no
 * state, so each call just sends an Intent for TimerService through the given Context.
 */
package com.talrivex.magnifier.controller;

import android.content.Context;
import android.content.Intent;

import com.talrivex.magnifier.service.TimerService;

/**
 * 定时器管理类
 */
public class TimerManager {

	private static TimerManager INSTANCE;

	public static TimerManager getInstance(){
		if (INSTANCE == null){
			INSTANCE = new TimerManager();
		}
		return INSTANCE;
	}

	/**
	 * 启动定时器服务
	 * @param context
	 */
	public void startTimerService(Context context){
		Intent intent = new Intent(context, TimerService.class);
		// Calling this while the service runs creates no second instance; Android delivers another
		// start request to the running service.
		context.startService(intent);
	}

	/**
	 * 停止定时器服务
	 * @param context
	 */
	public void  stopTimerService(Context context){
		Intent intent = new Intent(context, TimerService.class);
		context.stopService(intent);
	}
}
