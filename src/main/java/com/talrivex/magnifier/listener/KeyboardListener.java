package com.talrivex.magnifier.listener;

/**
 * 软键盘状态监听：键盘弹出、收起时回调
 */
public interface KeyboardListener {

    /**
     * 键盘弹出
     */
    void onKeyboardShown();

    /**
     * 键盘收起
     */
    void onKeyboardHidden();
}
