/*
 * Plain holder for a futures payment reply: a fund type and one string that combines order ids,
 * neither of them parsed here.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 *
 * <p>期货付款返回数据
 */
public class FuturesPayResponse {

	private Integer fundType;

	//期货订单号组合
	private String futuredOrderIdsStr;

	public Integer getFundType() {
		return fundType;
	}

	public String getFuturedOrderIdsStr() {
		return futuredOrderIdsStr;
	}

	public void setFundType(Integer fundType) {
		this.fundType = fundType;
	}

	public void setFuturedOrderIdsStr(String futuredOrderIdsStr) {
		this.futuredOrderIdsStr = futuredOrderIdsStr;
	}
}
