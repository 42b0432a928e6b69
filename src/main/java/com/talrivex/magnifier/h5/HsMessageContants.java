/*
 * Holds the integer codes that message, function, state and data-type handling compare against,
 * plus one version string. The fields are public static final compile-time constants, so their
 * values are copied into each class that uses them, and a changed value takes effect only after
 * those classes are recompiled. Values repeat between groups and within some groups, so a code has
 * meaning only together with the field it is compared to.
 */
package com.talrivex.magnifier.h5;

public class HsMessageContants {

	 /**
	  * MSG_ codes mostly sit in the 20001–20071 band; the exceptions are 16001, 30065 and 50002.
	  */
	 public final static int MSG_COMMON=20001;//公共
	 public final static int MSG_OFFLINE_REQUEST=20002;//无网络请求
	 public final static int MSG_DATABASE_REQUEST=20003;//数据库请求
	 /**
	  * FUNC_ codes use their own numbering, from 13 up to 10204, which lies below every MSG_
	  * value, so no FUNC_ value equals an MSG_ one.
	  */
	 public final static int FUNC_HEARTBEAT=96; //心跳
	 public final static int FUNC_VERIFY_CODE=108;//验证码
	 public final static int MSG_ORDER=20005;//订单
	 public final static int MSG_POSITION=20006; //持仓
	 public final static int MSG_ACTIVITY=20007;//活动
	 public final static int MSG_NOTICE=20008;//通知
	 public final static int MSG_QUOTE=20009;//行情
	 public final static int MSG_ACCOUNT=20010;//账户
	 public final static int MSG_TRADE=20011;//交易
	 /**
	  * QUOTE_ATTACH_ 0–4, STATE_ 5–8 and ACTION_ 9–10 number straight through, so these eleven
	  * values all differ from one another.
	  */
	 public final static int QUOTE_ATTACH_NONE=0;//未附加行情请求
	 public final static int QUOTE_ATTACH_CURRENT=1;//附加当前行情请求
	 public final static int QUOTE_ATTACH_PACKAGE=2;//行情包请求
	 public final static int QUOTE_ATTACH_AUTO=3;//自动请求
	 public final static int QUOTE_ATTACH_PRICE=4;//请求当前价格
	 public final static int STATE_QUOTE_SERVER_DISCONNECTED= 5; //行情服务器断网
	 public final static int STATE_CONNECTED=6; //连接成功
	 public final static int STATE_NETWORK_CHANGED_DISCONNECTED=7; //网络变化断网
	 public final static int STATE_SERVER_DISCONNECTED=8; //服务器断网
	 public final static int ACTION_SEND_VERIFY_CODE=9;//发送验证码
	 public final static int ACTION_SWITCH_CITY=10;//切换城市
	 /**
	  * 16001 lies below the MSG_ band.
	  */
	 public final static int MSG_ADD_TO_NEWS=16001;//添加到资讯
	 public final static int MSG_FIVE_LEVEL_QUOTE=20012;//五档行情
	 public final static int MSG_INNER_VOLUME=20013;//内盘时
	 public final static int MSG_TICK_DEAL=20014;//分时成交
	 public final static int MSG_ORDER_RATIO_DEALS=20015;//委比成交笔数
	 /**
	  * 20016 and 20017 are used again by two fields near the end of the class.
	  */
	 public final static int MSG_OFFLINE_ERROR=20016;//无网络错误信息
	 public final static int MSG_NETWORK_ERROR=20017;//网络错误
	 public final static int MSG_OFFLINE_TIMEOUT=20018; //无网络请求超时
	 public final static int MSG_OFFLINE_PARAM_ERROR=20019; //无网络请求参数错误
	 public final static int FUNC_FUND_TREASURE_NOT_OPENED=230;  //未开通金额宝

	 public final static int FUNC_TRANSFER_OUT_INSUFFICIENT=75;  //转出余额宝可用金额不足
	 public final static int MSG_LOCAL_LONG_SHORT_ANALYSIS=20020; //本地多空分析
	 public final static int MSG_LOCAL_INNER_ANALYSIS=20021;//本地内盘分析
	 public final static int MSG_LOCAL_DEAL_DETAIL=20022;//本地成交明细
	 public final static int MSG_INSTITUTION_TREND=20070;//机构动向
	 /**
	  * Where a name ends in a number, that number is its value, as with 20071 here; every such
	  * field in the class follows this. It shares its description with 20070 but is a separate
	  * code.
	  */
	 public final static int MSG_INSTITUTION_TREND_20071=20071;//机构动向
	 public final static int FUNC_TRADE_DEAL_QUERY=167;//交易成交查询
	 public final static int MSG_TRADE_ENTRUST_CONFIRM=20023;//交易委托确认
	 public final static int MSG_TRADE_CALLBACK=20024;//交易回调消息
	 public final static int MSG_NOT_LOGGED_IN=20025;//未登录
	 public final static int MSG_TRADE_TODAY_ENTRUST_QUERY=20026;//交易当日委托查询
	 public final static int MSG_TRADE_HISTORY_ENTRUST_QUERY=20027;//交易历史委托查询
	 public final static int FUNC_TRADE_CANCEL=140; //交易撤销
	 public final static int MSG_ANDROID_ADAPT=20028;//安卓适配
	 public final static int MSG_TRADE_ADJUST=20029;//交易调整
	 public final static int FUNC_TRADE_MUTUAL_AUTH=61;//交易双向认证
	 /**
	  * REQUEST_NEW_API and REQUEST_NEW_WRAPPED are 1 and 2, the same values as
	  * QUOTE_ATTACH_CURRENT and QUOTE_ATTACH_PACKAGE, so they mean request kinds only where that
	  * is what is being compared.
	  */
	 public final static int REQUEST_NEW_API=1; //接口的新请求
	 public final static int REQUEST_NEW_WRAPPED=2; //自己封装的新请求
	 public final static int MSG_QUOTE_BATCH_SUBSCRIBE=20030;//行情批量订阅
	 public final static int FUNC_BATCH_STOCK_INFO=48;//请求批量股票信息
	 public final static int MSG_MODIFY_TRADE_INFO=20031;//修改交易信息用
	 public final static int MSG_20032=20032;
	 public final static int FUNC_USER_OPERATION_LOG=10178;//用户操作记录
	 public final static int FUNC_BATCH_QUERY_FAVORITES=10135;//批量查询股票是否收藏
	 /**
	  * Same description as FUNC_BATCH_QUERY_FAVORITES, but a separate code: 10018 against 10135.
	  */
	 public final static int FUNC_BATCH_QUERY_FAVORITES_10018=10018;//批量查询股票是否收藏
	 public final static int FUNC_FUTURES_FEE_QUERY=31; //期货查询手续费

	 public final static int FUNC_ACCOUNT_REGISTER = 332; // 账户注册

	 public final static int FUNC_ACCOUNT_LOGIN = 333; // 账户登录
	 
	 public final static int FUNC_QQ_LOGIN = 10204; // qq登录
	 
	 public final static int FUNC_NEWS_CHANNEL = 49; //新闻频道
	 public final static int FUNC_ARTICLE_LIST = 50; //文章列表
	 public final static int FUNC_SUBMIT_BOUND_PHONE = 8503; //提交用户绑定的手机号
	 public final static int FUNC_387= 387;
	 public final static int FUNC_CHECK_PHONE_CODE= 8504; //校验手机验证码

	 public final static int FUNC_QUOTE_CATEGORY_TREE = 30; //树形行情分类
	 
     public final static int MSG_SELECT_SERVER = 20033;//选择服务器或数据中心响应
     public final static int MSG_BROKER_ACCOUNT = 20034;//账户
     public final static int FUNC_SET_PASSWORD = 10043;//设置支付密码或密码
     public final static int FUNC_CHECK_USER_EXISTS = 10044;//判断用户是否存在
     public final static int FUNC_CHANGE_ACCOUNT_STATE = 10039;//更改用户的帐号状态
     public final static int FUNC_BANK_CARD = 10040;//银行卡相关的操作
     public final static int FUNC_WEIBO_LOGIN = 10068;//新浪微博登录
     public final static int FUNC_WEIBO_VERIFY = 10069;//新浪微博验证
     public final static int FUNC_ADJUST_MATCH_TIMEOUT = 44;//调整匹配超时
     public final static int FUNC_LIMIT_UP_RANKING = 39;//查涨停板排名请求
     public final static int FUNC_CUSTOM_QUOTE_RANKING = 73;//自定义行情排名
     /**
      * Shares its description with FUNC_CUSTOM_QUOTE_RANKING (73). It takes 20067 in the MSG_
      * band, out of order with the codes around it.
      */
     public final static int MSG_CUSTOM_QUOTE_RANKING = 20067;//自定义行情排名
     
     /**
      * A second limit-up ranking code next to 39.
      */
     public final static int FUNC_LIMIT_UP_RANKING_38 = 38;//查涨停板排名请求
     public final static int MSG_BROKER_ACCOUNT_BIND = 20035;//账户绑定
     public final static int MSG_BROKER_ACCOUNT_BIND_USER = 20036;//账户绑定用户
     public final static int MSG_VERIFY_PHONE = 20037;//验证手机号
     public final static int MSG_VERIFY_PHONE_20038 = 20038;//验证手机号
     public final static int MSG_VERIFY_ID_CARD = 20039;//身份证验证
     public final static int MSG_SET_SERVER = 20040;//设置服务器
     public final static int MSG_UPLOAD_SIGNATURE = 20041;//上传手写签名图片
     public final static int MSG_OPEN_SECURITIES_ACCOUNT = 20042;//证券开户
     public final static int MSG_SCANNED_APPLICATION_IMAGE = 20043;//扫描申请书返回的图片信息
     public final static int MSG_OPEN_SECURITIES_ACCOUNT_20044 = 20044;//证券开户
     
     
     /**
      * SEQ_n is n for n from 1 to 9.
      */
     public final static int SEQ_1 = 1;
     public final static int SEQ_2 = 2;
     public final static int SEQ_3 = 3;
     public final static int SEQ_4 = 4;
     public final static int SEQ_5 = 5;
     public final static int SEQ_6 = 6;
     public final static int SEQ_7 = 7;
     public final static int SEQ_8 = 8;
     public final static int SEQ_9 = 9;
     
     public final static int MSG_PUSH_ACCOUNT_UPDATE = 20046;//推送账户动态信息
     /**
      * The FUND_TREASURE_SIGN_ values are 1 and 2, equal to SEQ_1 and SEQ_2.
      */
     public final static int FUND_TREASURE_SIGN_APPLY = 1;//余额宝签约申请
     public final static int FUND_TREASURE_SIGN_2 = 2;//余额宝签约申
     
     public final static int MSG_SAVE_GESTURE_STATE = 20047;//保存设置手势密码的状态
     public final static int MSG_GET_GESTURE_STATE = 20048;//获得手势密码状态
     public final static int MSG_20049 = 20049;
     public final static int MSG_BUY_SECURITIES_PARAMS = 20050;//买证券请求参数
     public final static int MSG_X_COIN = 20051;//X币
     public final static int MSG_DETAIL = 20052;//调详情
     public final static int MSG_SET_ALIAS = 20053;//设置别名
     public final static int MSG_SET_ALIAS_20055 = 20055;//设置别名
     public final static int MSG_QUERY_TRADE_MESSAGE = 20056;//查询交易消息
     public final static int MSG_QUERY_TRADE_MESSAGE_20057 = 20057;//查询交易消息
     public final static int MSG_QUERY_TRADE_MESSAGE_20058 = 20058;//查询交易消息
     
     public final static int FUNC_USER_INVITE = 55;//用户邀请
     public final static int FUNC_CHANGE_PHONE = 10067;//更改手机号码
     public final static int MSG_QUERY_API = 20059;//查询api
     public final static int MSG_QUOTE_UPDATE = 20060;//行情更新
     public final static int MSG_QUERY_LATEST_VERSION = 20061;//查询最新版本
     /**
      * FLAG_n is n for 0–2, like the USER_CENTER_, MODE_ and SWITCH_ sets further down.
      */
     public final static int FLAG_0 = 0;
     public final static int FLAG_1 = 1;
     public final static int FLAG_2 = 2;
     public final static int MSG_BANNER= 20062;//banner接口调整
     public final static int MSG_QUERY_LATEST_VERSION_20063= 20063;//查询最新版本
     public final static int MSG_SET_ALIAS_20064= 20064;//设置别名
     /**
      * 30065 lies outside the 200xx band of the neighbouring MSG_ codes.
      */
     public final static int MSG_SYSTEM_MAINTENANCE= 30065;//是否提示系统维护
     public final static int FUNC_USER_CENTER= 13;//个人中心
     /**
      * The USER_CENTER_ values 0–2 share the description of FUNC_USER_CENTER (13) but are separate
      * small values.
      */
     public final static int USER_CENTER_0= 0;//个人中心
     public final static int USER_CENTER_1= 1;//个人中心
     public final static int USER_CENTER_2= 2;//个人中心
     /**
      * 50002, the largest MSG_ value.
      */
     public final static int MSG_FILTER= 50002;//筛选接口
     public final static int MSG_QUERY_USER_CONTACT= 20066;//查询用户联系方式
     public final static int FUNC_WATCHLIST_INFO= 34;//请求自选股的信息
     public final static int FUNC_DEFAULT_WATCHLIST= 46;//请求默认自选股
     public final static int FUNC_95= 95;
     public final static int FUNC_LEVERAGE_FLOOR= 97;//对应“数据中心”的“杠杆保持底线”
     public final static int FUNC_NET_VALUE_DIFF= 99;//对应“数据中心”的“净值差额”
     public final static int FUNC_CLIENT_FUND_FLOW_RATE= 101;//对应“数据中心”的“客户出入金率”
     public final static int FUNC_CLIENT_PROFIT_RATIO= 102;//对应“数据中心”的“客户利润比”
     /**
      * NOTICE_LATEST and NOTICE_HISTORY are 0 and 1, equal to FLAG_0 and FLAG_1.
      */
     public final static int NOTICE_LATEST= 0;//最新通知
     public final static int NOTICE_HISTORY= 1;//历史通知
     public final static int FUNC_WARNING_LINE_MANAGE= 103;//警戒线管理接口
     public final static int FUNC_LIQUIDATION_LINE_MANAGE= 104;//清盘线管理接口
     public final static int FUNC_FUND_PERMISSION= 105;//判断是否有资金权限接口
     public final static int FUNC_FORCED_CLOSE_PARAMS= 106;//强平买卖盘参数接口
     public final static int FUNC_VIEW_WARNING_LINE= 107;//查看警戒线接口
     /**
      * FUNC_FUND_PERMISSION (105) and its six suffixed variants (109, 72, 71, 110, 91, 111) share
      * one description and differ only by value.
      */
     public final static int FUNC_FUND_PERMISSION_109= 109;//判断是否有资金权限接口
     public final static int FUNC_FUND_PERMISSION_72= 72;//判断是否有资金权限接口
     public final static int FUNC_FUND_PERMISSION_71= 71;//判断是否有资金权限接口
     public final static int FUNC_FUND_PERMISSION_110= 110;//判断是否有资金权限接口
     public final static int FUNC_FUND_PERMISSION_91= 91;//判断是否有资金权限接口
     public final static int FUNC_FUND_PERMISSION_111= 111;//判断是否有资金权限接口
     public final static int FUNC_FORCED_CLOSE= 112;//强平接口
     /**
      * FUNC_FORCED_CLOSE is 112; this variant is 94.
      */
     public final static int FUNC_FORCED_CLOSE_94= 94;//强平接口
     public final static int FUNC_DEFAULT_ENTRUST_CONFIG= 45;// 查询默认委托配置
     public final static int FUNC_PRODUCT_GROUP= 113;//查询某产品的群
     /**
      * FUNC_PRODUCT_GROUP is 113, with variants 114, 115, 124 and 125.
      */
     public final static int FUNC_PRODUCT_GROUP_114= 114;//查询某产品的群
     public final static int FUNC_PRODUCT_GROUP_115= 115;//查询某产品的群
     public final static int FUNC_PRODUCT_GROUP_124= 124;//查询某产品的群
     public final static int FUNC_PRODUCT_GROUP_125= 125;//查询某产品的群
     public final static int FUNC_SUITABILITY_OPTIONS= 126;//查询适当性匹配问卷选项
     /**
      * The CALLBACK_ values 1009 and 1010 match none of the FUNC_ or MSG_ codes.
      */
     public final static int CALLBACK_CLOSE_WEBVIEW= 1009;//回调中用于判断是否要关闭WebView
     public final static int CALLBACK_SUITABILITY_DONE= 1010;//完成适当性匹配问卷选项，通知上一页完成
     public final static int FUNC_SUITABILITY_EVALUATION= 128;//投资者等级适当性匹配问卷评测
    
     /**
      * Variant of FUNC_SUITABILITY_EVALUATION (128), with value 10014.
      */
     public final static int FUNC_SUITABILITY_EVALUATION_10014= 10014;//投资者等级适当性匹配问卷评测
     public final static int MSG_OPEN_CALL_SERVICE = 20068;//开通话务易

     public static final int MSG_CALL_SERVICE = 20069;//话务易

	 /**
	  * Matches QUOTE_ATTACH_NONE, QUOTE_ATTACH_CURRENT and QUOTE_ATTACH_PACKAGE value for value,
	  * with the same descriptions.
	  */
	 public final static int				ATTACH_NONE				= 0;		// 无附加
	 public final static int				ATTACH_CURRENT_QUOTE				= 1;		// 附加当前行情请求
	 public final static int				ATTACH_QUOTE_PACKAGE				= 2;		// 行情包请求
	// 数据类型
	 public final static int				DATA_TYPE_WAIT				= 2;		// 等待数据类型
	 public final static int				DATA_TYPE_DATA				= 3;		// 数据
	 /**
	  * Equal to DATA_TYPE_DATA (3), so code cannot tell the two apart by value, and one switch
	  * cannot list both as case labels.
	  */
	 public final static int				DATA_TYPE_PRICE_PUSH				= 3;		// 最新价格推送
	 public final static int				DATA_TYPE_CONNECTION				= 5;		// 断网和连接

	 public final static int				DATA_TYPE_NETWORK_WAKE				= 7;		// 网络唤醒
	 public final static int				DATA_TYPE_NETWORK_CHANGE				= 8;		// 网络变化的消息
  
	 /**
	  * MSG_REQUEST_TIMEOUT and MSG_SERVICE_CONNECT_ERROR repeat the values of MSG_OFFLINE_ERROR
	  * (20016) and MSG_NETWORK_ERROR (20017), so a comparison against either name in a pair
	  * matches the other too.
	  */
	 public final static int				MSG_REQUEST_TIMEOUT				= 20016;	// 请求超时
	 public final static int				MSG_SERVICE_CONNECT_ERROR				= 20017;	// 服务连接错误

		/**
		 * STATE_COMMUNICATION and STATE_NO_NETWORK take 100 and 52, outside the 5–8 run of the
		 * earlier STATE_ fields.
		 */
		public final static int				STATE_COMMUNICATION				= 100;		// 通讯状态
	/** 无网络 */
	public final static int				STATE_NO_NETWORK				= 52;		// 无网络状态
	 /** 手机验证码*/
	 public final static int				FUNC_PHONE_CODE				= 21;
	 /** 图片信息*/
	 public final static int				FUNC_IMAGE_INFO				= 22;
	 /** 图片上传*/
	 public final static int				FUNC_IMAGE_UPLOAD				= 23;
	 /** 网络版本*/
	 public final static String				NETWORK_VERSION				= "1.0.0.1";
	 
	 /**
	  * Each CODE_ value is the number in its name, from 0 to 8002.
	  */
	 public final static int CODE_0 = 0;
	 public final static int CODE_1001 = 1001;
	 public final static int CODE_1002 = 1002;
	 public final static int CODE_1003 = 1003;
	 public final static int CODE_1004 = 1004;
	 public final static int CODE_1006 = 1006;
	 public final static int CODE_2001 = 2001;
	 public final static int CODE_2002 = 2002;
	 public final static int CODE_2003 = 2003;
	 public final static int CODE_3001 = 3001;
	 public final static int CODE_3002 = 3002;
	 public final static int CODE_4001 = 4001;
	 public final static int CODE_5001 = 5001;
	 public final static int CODE_6001 = 6001;
	 public final static int CODE_6002 = 6002;
	 public final static int CODE_6003 = 6003;
	 public final static int CODE_6004 = 6004;
	 public final static int CODE_6005 = 6005;
	 public final static int CODE_8001 = 8001;
	 public final static int CODE_8002 = 8002;
	 /**
	  * MODE_NEG_1 holds -1, the only negative value in the class.
	  */
	 public final static int MODE_NEG_1 = -1;
	 public final static int MODE_0 = 0;
	 public final static int MODE_1 = 1;
	 /**
	  * SWITCH_0 and SWITCH_1 are 0 and 1, the same values as MODE_0, MODE_1 and several other sets
	  * here.
	  */
	 public final static int SWITCH_0 = 0;
	 public final static int SWITCH_1 = 1;

}
