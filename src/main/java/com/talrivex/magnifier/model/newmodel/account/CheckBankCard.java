/*
 * Carries a bank card's id, number, bank, branch, city and province on top of what it inherits
 * from CheckStatus; only the card number and bank name can be changed after creation.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class CheckBankCard extends CheckStatus {
	private long id;
	private String bankNum;
	private String bankName;
	private String branName;
	private String cityName;
	private String provName;
	
	public String getBankName() {
		return bankName;
	}
	
	public String getBankNum() {
		return bankNum;
	}
	
	public String getBranName() {
		return branName;
	}
	
	public String getCityName() {
		return cityName;
	}
	
	public long getId() {
		return id;
	}
	
	public String getProvName() {
		return provName;
	}
	
	public void setBankName(String bankName) {
		this.bankName=bankName;
	}
	public void setBankNum(String bankNum) {
		this.bankNum=bankNum;
	}
	
	
	
	
}
