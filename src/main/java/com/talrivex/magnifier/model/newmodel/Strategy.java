/*
 * Holds one day's advice entry (analyst name, content, creation and expiry times, and a futures
 * code) as strings read through getters only.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * <p><b>Description: </b>当日建议</p>
 */
public class Strategy {

	private String analystName;//分析师姓名
	private String content;//内容
	private String createDate;//创建时间
	/**
	 * Kept as text; this class never compares it with the current time.
	 */
	private String expiredDate;//过期时间
	private String futuresCode;//期货代码

	public String getAnalystName() {
		return analystName;
	}

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public String getFuturesCode() {
		return futuresCode;
	}
}
