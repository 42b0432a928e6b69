/*
 * Adds an ID card number and user name to CheckStatus, plus three status constants whose comments
 * mark 1 as go-bind and 2 as go-fill-in-username.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class CheckUsername extends CheckStatus {
    
    public static final int STATUS_NONE = 0;
    public static final int STATUS_BINDING = 1;//去绑定；
    public static final int STATUS_FILL_IN = 2;//去填写用户名；
    
    
    private String idCardNum;//身份证号码；
    private String userName;//用户名；
    
    public String getIdCardNum() {
        return idCardNum;
    }
    
    public String getUserName() {
        return userName;
    }
    
}
