/*
 * Holds an order reply as seven string fields (order id, code, success, order info, signature,
 * message and a code URL), each with a getter and setter.
 */
package com.talrivex.magnifier.model.newmodel;

public class RongzhiResponse {
	private String orderId;
	private String code;
	/**
	 * success is text rather than a boolean, so callers compare its string value, and null is a
	 * separate case from any string value.
	 */
	private String success;
	private String orderidinf;
	private String sign;
	private String msg;

	private String codeurl;

	public String getCode() {
		return code;
	}

	public String getCodeurl() {
		return codeurl;
	}

	public String getMsg() {
		return msg;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderidinf() {
		return orderidinf;
	}

	public String getSign() {
		return sign;
	}

	public String getSuccess() {
		return success;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeurl(String codeurl) {
		this.codeurl = codeurl;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderidinf(String orderidinf) {
		this.orderidinf = orderidinf;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	@Override
	public String toString() {
		// Labels are joined with no separators after the first. For example, orderId "A1" and code
		// "0" give "orderid:A1code0success…". codeurl does not appear in this text.
		return "orderid:" + orderId + "code" + code + "success" + success + "orderidinf" + orderidinf + "sign" + sign
				+ "msg" + msg;
	}

}
