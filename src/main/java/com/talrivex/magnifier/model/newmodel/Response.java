/*
 * A generic envelope for server replies that holds a code, message, error parameter, message type
 * and a typed payload.
 */
package com.talrivex.magnifier.model.newmodel;

public class Response<T> {

	private Integer code;
	private String msg;
	private String errparam;
	private Integer msgType;
	private T data;

	public boolean hasData() {
		return this.data != null;
	}

	public Integer getCode() {
		return code;
	}

	public T getData() {
		return data;
	}

	public String getErrparam() {
		return errparam;
	}

	public String getMsg() {
		return msg;
	}

	public Integer getMsgType() {
		return msgType;
	}

	/**
	 * Only a code of exactly 200 counts as success, and a null code yields false instead of
	 * throwing.
	 */
	public boolean isSuccess() {
		return code != null && code.equals(200);
	}

	/**
	 * Takes no argument and overwrites any message with an empty string.
	 */
	public void setMsg() {
		msg = "";
	}

	@Override
	public String toString() {
		return "Response{" + "code=" + code + ", msg='" + msg + '\'' + ", errparam='" + errparam + '\''
				+ ", data=" + data + '}';
	}
}
