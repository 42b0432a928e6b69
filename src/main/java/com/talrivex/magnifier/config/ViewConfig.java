/*
 * Holds app-wide constants: numeric limits for input, paging, number formatting and polling, fixed
 * text tags, string keys grouped into nested classes, and parallel lookup tables of bank names and
 * icon resources. Nothing here has state or behavior. Callers read the static finals directly. The
 * int and String values are compile-time constants, so Java inlines them into every class that
 * uses them, and changing a value means recompiling those classes.
 */
package com.talrivex.magnifier.config;

import com.talrivex.magnifier.R;

public class ViewConfig {
	/** 用户登录,密码输入框最多可输入11个字符 */
	public static final int MAX_INPUT_LENGTH = 11;
	/** 列表默认每页最大的条数 */
	public static final int LIST_PAGE_SIZE = 20;
	/** double类型保留小数点最大位数为6 */
	public static final int PRICE_DECIMAL_PLACES = 6;

	/**
	 * Digits kept after the point for a second number format. It is kept apart from
	 * PRICE_DECIMAL_PLACES so the two precisions can differ: 4 here against 6 there.
	 */
	public static final int VOLUME_DECIMAL_PLACES = 4;

	/** 定时轮询的间隔秒数 */
	public static final int TIMER_INTERVAL_SECONDS = 60;

	/** 无数据时显示文本 */
	public static final String EMPTY_VALUE_TEXT = "--";

	/**
	 * Market tags are plain strings, so any String.equals check against them is exact and
	 * case-sensitive.
	 */
	public static final String MARKET_SH = "XSHG";//上海代码
	public static final String MARKET_SZ = "XSHE";//深圳代码

	/**
	 * Type tags passed as plain strings; comparisons against them must match this exact text.
	 */
	public static final String FOLLOW_BUY_TYPE = "follow_buy";
	public static final String SELL_TYPE = "sell";

	public static final String CONTACT_TYPE_KEY = "contact_type";


	/**
	 * String key names grouped under EXTRAS_KEY_STR. Only the text matters to a container, so a
	 * key here with the same text as one elsewhere, such as LEVEL_KEY and PUSH.LEVEL_KEY (both
	 * "level"), addresses the same entry.
	 */
	public static final class EXTRAS_KEY_STR{


		public static final String TIP_CUSTOM_TITLE_KEY = "tip_custom_title";
		public static final String TIP_BTN_SINGLE_KEY = "tip_btn_single";
		public static final String TIP_BTN_DUO_FIRST_KEY = "tip_btn_duo_1";
		public static final String TIP_BTN_DUO_SECOND_KEY = "tip_btn_duo_2";
		public static final String TIP_RESULT_STR_ID_KEY = "tip_result_strid";
		public static final String ORDER_ID_KEY = "order_id";
		public static final String ORDER_DETAIL_KEY = "order_detail";
		public static final String MODEL_KEY = "model";
		public static final String MODEL_ARRAY_KEY = "model_array";
		public static final String PROFIT_KEY = "profit";
		public static final String UUID_KEY = "uuid";
		public static final String TIMER_COUNTER_KEY = "timer_counter";
		public static final String STATUS_KEY = "status";

		public static final String RECHARGE_VALUE_KEY = "recharge_value";
		public static final String TAKECASH_VALUE_KEY = "takecash_value";
		public static final String INDEX_KEY = "index";
		public static final String NAME_KEY = "name";
		public static final String ACTIVITY_KEY = "activity";
		public static final String NICK_NAME_KEY = "nickName";
		public static final String SIGN_KEY = "sign";
		public static final String HEAD_PIC_KEY = "headPic";
		public static final String IS_STOCK_REFRESH_KEY = "is_stock_refresh";
		public static final String IS_HOLDING_KEY = "is_holding";
		public static final String FUTURES_CODE_KEY = "futures_code";
		public static final String FUTURES_NAME_KEY = "futures_name";
		public static final String ID_KEY = "id";
		public static final String BUY_OR_SELL_KEY = "buy_or_sell";
		public static final String CREATE_DATE_KEY = "createdate";
		public static final String CONTENT_KEY = "content";
		public static final String LEVEL_KEY = "level";

		public static final String VERIFY_TYPE_KEY = "verify_type";
		public static final String PHONE_NUM_KEY = "phone_num";
		public static final String VERIFY_CODE_KEY = "verify_code";


		public static final String IS_NEED_LOGIN_KEY = "is_need_login";
		public static final String IS_FINISH_KEY = "is_finish";

		public static final String STOCK_KEY = "stock";
		public static final String STOCK_NAME_KEY = "stock_name";
		public static final String STOCK_CODE_TYPE_KEY = "stock_code_type";
		public static final String STOCK_CODE_KEY = "stock_code";
		public static final String STOCK_MARKET_TYPE_KEY = "stock_market_type";
		public static final String STOCK_LETTER_KEY = "stock_letter";//股票缩写
		public static final String STOCK_PRE_CLOSE_PRICE_KEY = "stock_pre_close_price";//股票前一交易日收盘价
		public static final String STOCK_NEW_PRICE_KEY = "stock_new_price";//股票最新价格
		public static final String STOCK_TIME_STAMP_KEY = "stock_time_stamp";//交易时间戳
		public static final String STOCK_STATUS_KEY = "stock_status";//交易状态
		public static final String BLOCK_NAME_KEY = "block_name";
		public static final String BLOCK_CODE_KEY = "block_code";
		public static final String BLOCK_PRICE_KEY = "block_price";
		public static final String PRICE_CHANGE_KEY = "price_change";
		public static final String PRICE_CHANGE_PERCENT_KEY = "price_change_percent";
		public static final String FALL_COUNT_KEY = "fall_count";
		public static final String RISE_COUNT_KEY = "rise_count";
		public static final String TOTAL_STOCKS_KEY = "total_stocks";

		public static final String TIP_LAYOUT_TYPE_KEY = "tip_layout_type";
		public static final String TIP_TITLE_ID_KEY = "tip_title_id";


	}

	/**
	 * LEVEL_KEY repeats the "level" text of EXTRAS_KEY_STR.LEVEL_KEY, so the two are
	 * interchangeable wherever only the text is compared.
	 */
	public static final class PUSH{
		public static final String TITLE_KEY = "title";
		public static final String MESSAGE_KEY = "message";
		public static final String LEVEL_KEY = "level";
		public static final String MESSAGE_ID_KEY = "messageId";
		public static final String MESSAGE_TYPE_KEY = "message_type";
	}
	
	/**
	 * Every key here starts with "sp_", so these stay distinct from similar keys above even where
	 * the rest matches. For example, "sp_nick_name" differs from "nickName" and "sp_head_pic" from
	 * "headPic".
	 */
	public static final class SP_KEY_STR{
		public static final String USER_TELE_KEY = "sp_user_tele";
		public static final String USER_TOKEN_KEY = "sp_user_token";
		public static final String USER_SECRET_KEY = "sp_user_secret";
		public static final String NICK_NAME_SP_KEY = "sp_nick_name";
		public static final String NICK_UPDATE_DATE_KEY = "sp_nick_update_date";
		public static final String NICK_STATUS_KEY = "sp_nick_status";
		public static final String USER_CLASS_KEY = "sp_user_class";
		public static final String PERSON_SIGN_KEY = "sp_person_sign";
		public static final String HEAD_PIC_SP_KEY = "sp_head_pic";

	}
	
	public static final class SP_FILE_NAME_STR{
		public static final String LOGIN_PREFS_FILE_NAME = "sp_file_login";
	}

	/**
	 * 买入类型
	 * 正常买入类型，快速买入类型
	 */
	public static final class BUY_TYPE{

		/**
		 * Int codes starting at 0, so the int default of 0 in an unset field reads as
		 * BUY_TYPE_NORMAL.
		 */
		public static final int BUY_TYPE_NORMAL = 0;
		public static final int BUY_TYPE_QUICK = 1;
	}

	/**
	 * 银行卡绑定状态
	 * 未绑定，已绑定，绑定中
	 */
	public static final class BIND_STATUS{

		/**
		 * Statuses are Strings, not ints, so they must be compared with equals. An == check holds
		 * only when both sides are the same interned literal.
		 */
		public static final String UNBOUND_STATUS = "0";
		public static final String BOUND_STATUS = "1";
		public static final String BIND_PENDING_STATUS = "2";
	}


	/**
	 * Parallel to BANK_ICONS: entry i in both arrays describes the same bank, and both hold 17
	 * items. Any insertion, removal or reordering must be made in both arrays at the same
	 * position, or names and icons will pair up wrongly.
	 */
	public final static String[] BANK_NAMES = { "广发银行", "浦发银行", "兴业银行", "招商银行",
			"中国银行", "中国农业银行", "中国建设银行", "中国光大银行", "平安银行", "中国民生银行", "交通银行", "华夏银行",
			"中国工商银行", "中信银行", "邮政储蓄银行", "上海银行", "北京银行" };

	/**
	 * Drawable resource ids from the generated R class. Their values are assigned at build time,
	 * so only the order here, matching BANK_NAMES, is meaningful.
	 */
	public final static int[] BANK_ICONS = { R.drawable.ic_bank_guangfa,
			R.drawable.ic_bank_pufa, R.drawable.ic_bank_xingye,
			R.drawable.ic_bank_zhaoshang, R.drawable.ic_bank_zhongguoyinhang,
			R.drawable.ic_bank_nongye, R.drawable.ic_bank_jianshe,
			R.drawable.ic_bank_guangda, R.drawable.ic_bank_pingan,
			R.drawable.ic_bank_minsheng, R.drawable.ic_bank_jiaotong,
			R.drawable.ic_bank_huaxia, R.drawable.ic_bank_gongshang,
			R.drawable.ic_bank_zhongxin, R.drawable.ic_bank_youzheng,
			R.drawable.ic_bank_shanghai, R.drawable.ic_bank_beijing };

	/**
	 * Every entry here also appears verbatim in BANK_NAMES, so an exact-text lookup against that
	 * array finds each one.
	 */
	public final static String[] ICBC_GROUP_BANK_NAMES = {
			"中国工商银行", "中国农业银行", "中国建设银行" };

	/**
	 * Unlike ICBC_GROUP_BANK_NAMES, only the second and third entries appear verbatim in
	 * BANK_NAMES. The first and fourth are suffixes of longer BANK_NAMES entries, so an
	 * exact-match lookup against BANK_NAMES misses those two.
	 */
	public final static String[] SHORT_BANK_NAMES = { "民生银行", "中国银行",
			"兴业银行", "光大银行" };

	/** 订单类型
	 * 订单类型默认，订单类型1 订单类型10
	 */
	public static final class ORDER_TYPE{

		/**
		 * Codes stored as text, so they must be parsed before any numeric use. A String comparison
		 * sorts "10" after "1" but before "2".
		 */
		public static final String ORDER_TYPE_DEFAULT = "0";
		public static final String ORDER_TYPE_ONE = "1";
		public static final String  ORDER_TYPE_TEN= "10";
	}

	public static final class HALL_TYPE{

		public static final String HOLDING_HALL_TYPE = "hall_holding";
	}

	public static final class FUTUTES_BUSINESSBS{
		public static final String  FUTURES_BUSINESS_TYPE= "1";
	}
	/**
	 * 新闻类型
	 * 新闻类型第一类，新闻类型第二类
	 */
	public static final class NEWS_TYPE{

		/**
		 * String codes, compared with equals like the other String status groups here.
		 */
		public static final String NEWS_TYPE_FIRST = "1";
		public static final String NEWS_TYPE_SECOND = "2";
	}

	/**
	 * Shares the values 1 and 2 with TIP_BTN_TYPE, so a bare int cannot tell which group it came
	 * from.
	 */
	public static final class TIP_LAYOUT_TYPE{
		public static final int TIP_LAYOUT_ONE = 1;
		public static final int TIP_LAYOUT_TWO = 2;
	}

	/**
	 * Tip页面按钮类型
	 */
	public static final class TIP_BTN_TYPE{
		/**
		 * Values run 1 to 3 with no zero, so an int left at its default of 0 matches none of them.
		 */
		public static final int TIP_BTN_ONE = 1;
		public static final int TIP_BTN_TWO = 2;
		public static final int TIP_BTN_THREE = 3;
	}
}
