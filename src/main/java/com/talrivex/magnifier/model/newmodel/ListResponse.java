/*
 * Generic server reply that wraps a status code, message, error parameter and a typed list, with
 * checks for success and for non-empty data.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 *
 * <p>服务器请求回来的ListResponse<b/>
 */
public class ListResponse<T> {
	private Integer code;
	private String msg;
	private String errparam;
	private List<T> data;

	public Integer getCode() {
		return code;
	}

	public List<T> getData() {
		return data;
	}

	public String getErrparam() {
		return errparam;
	}

	public String getMsg() {
		return msg;
	}

	public boolean hasData() {
		return data != null && data.size() > 0;
	}

	public boolean isSuccess() {
		// Only code 200 counts as success; a null code gives false, not an error.
		return code != null && code.equals(200);
	}

	public void setMsg() {
		msg = "";
	}
}
