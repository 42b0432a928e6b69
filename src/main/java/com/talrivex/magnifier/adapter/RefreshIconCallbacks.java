/*
 * Callback extends the outer interface, so a Callback can go wherever RefreshIconCallbacks is
 * expected.
 */
package com.talrivex.magnifier.adapter;

import android.widget.ImageView;

/**
 * 列表中刷新图标的回调：图标就绪后交给调用方（如开始旋转）
 */
public interface RefreshIconCallbacks {

    interface Callback extends RefreshIconCallbacks {
        void onIconReady(ImageView iconView);
    }
}
