/*
 * Gathers helpers for account screens. They contact customer service through a chat app or the
 * phone dialer, open the share board and the recharge page, pick a greeting by hour and describe
 * when trading resumes. Each method stands alone. The contact methods read their number from
 * string resources, and the trade message is built only from a TradeInfo result.
 */
package com.miberio.magnifier.utils.aaron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.TradeInfo;
import com.umeng.soexample.ShareUtil;

import java.util.Calendar;

/**
 * 客服(QQ、电话)、充值入口、问候语和交易时间提示。
 */
public final class MySelfUtil {

    /**
     * The recharge page is started by its class name, so this string has to be kept in step with
     * that activity's real name; no compile-time check covers it.
     */
    private static final String RECHARGE_ACTIVITY = "com.talrivex.magnifier.activity.account.finance.RechargeWayActivity";

    private MySelfUtil() {
    }

    /**
     * 打开 QQ 与客服 QQ 的对话；没有装 QQ 时提示
     */
    public static void openCustomerService(Activity activity) {
        String qq = activity.getString(R.string.customer_service_qq);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
        // resolveActivity returns null when no installed app handles the mqqwpa scheme. Checking
        // first avoids ActivityNotFoundException and shows a toast instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtil.show("请先安装QQ");
        }
    }

    /**
     * 打开拨号盘，填好客服电话
     */
    public static void dialCustomerService(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getString(R.string.customer_service_tel)));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. An Activity context starts the dialer without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开分享面板（微信、朋友圈、QQ、QQ空间），分享 shareUtil 里设好的标题、内容和链接；
     * anchor 是面板弹出时所依附的界面
     */
    public static void showShareWindow(ShareUtil shareUtil, Context context, View anchor) {
        shareUtil.openShareBoard();
    }

    /**
     * 打开充值方式页
     */
    public static void recharge(Activity activity) {
        // setClassName with the activity as context looks up the class inside this app's own
        // package.
        activity.startActivity(new Intent().setClassName(activity, RECHARGE_ACTIVITY));
    }

    /**
     * 按当前时刻的问候语：0-6 点 "夜深了，"，6-12 点 "上午好，"，12-14 点 "中午好，"，
     * 14-18 点 "下午好，"，18-24 点 "晚上好，"
     */
    public static String getGreeting() {
        // HOUR_OF_DAY runs from 0 to 23 in the device time zone. For example, 13:45 gives 13 and
        // takes the third branch, and any hour from 18 on reaches the final return.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 6) {
            return "夜深了，";
        } else if (hour < 12) {
            return "上午好，";
        } else if (hour < 14) {
            return "中午好，";
        } else if (hour < 18) {
            return "下午好，";
        }
        return "晚上好，";
    }

    /**
     * 不能交易时的提示：休市中，或下一交易时段的开始与收盘时间；没有交易时间数据时为 "非交易时间"
     */
    public static String getTradeTimeMessage(TradeInfo tradeInfo) {
        if (tradeInfo == null || tradeInfo.getData() == null) {
            return "非交易时间";
        }
        TradeInfo.DataBean data = tradeInfo.getData();
        // A vacation flag of 1 takes priority over any timestamps.
        if (data.getOnVacation() == 1) {
            return "休市中";
        }
        TradeInfo.DataBean.CurrentTradingTimeStampBean times = data.getCurrentTradingTimeStamp();
        // A missing or non-positive open time is treated as having no schedule.
        if (times == null || times.getOpenTime() <= 0) {
            return "非交易时间";
        }
        // The open time is formatted with month, day, hour and minute. The real close time shows
        // only hour and minute, and a hyphen joins the two.
        return "下次交易时间：" + DateUtil.format(times.getOpenTime(), "MM-dd HH:mm")
                + "-" + DateUtil.format(times.getRealCloseTime(), "HH:mm");
    }
}
