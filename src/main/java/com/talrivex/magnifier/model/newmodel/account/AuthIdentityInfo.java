/*
 * Holds an identity-verification record: three image references, a remark and a status code
 * matching one of the STATUS_ constants, all exposed read-only.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class AuthIdentityInfo {
    
    public static final int STATUS_UNAPPROVED = -1;
    public static final int STATUS_PENDING_APPROVE = 0;//待审核；
    public static final int STATUS_APPROVED = 1;//已通过；
    public static final int STATUS_APPROVE_FAIL = 2;//未通过；
    
    private String image1;
    private String image2;
    private String image3;
    private String remark;
    /**
     * No setter exists, so an instance that never receives a status keeps 0, which reads as
     * STATUS_PENDING_APPROVE rather than STATUS_UNAPPROVED.
     */
    private int status;
    
    public String getImage1() {
        return image1;
    }
    
    public String getImage2() {
        return image2;
    }
    
    public String getImage3() {
        return image3;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public int getStatus() {
        return status;
    }
    
}
