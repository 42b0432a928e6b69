/*
 * Carries one row of a promoter's downline list: user id, nickname, registration date and counts
 * of traded hands, exposed through getters only.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 推广模块 (更多的荣耀)我的下级用户列表 model
 */
public class PromoteSubUsersModel {

    private Integer consumerHands;
    private String createDate;
    private String nickName;
    /**
     * This is a boxed Integer, so it is null when absent, and unboxing a missing value throws.
     */
    private Integer subConsumerHands;
    private String userId;

    //累计交易手数
    public Integer getConsumerHands() {
        return consumerHands;
    }

    //注册时间
    public String getCreateDate() {
        return createDate;
    }

    //用户昵称
    public String getNickName() {
        return nickName;
    }

    //我的下级,如果是一级玩家，表示他的二级玩家手数，二级玩家为-1
    public Integer getSubConsumerHands() {
        return subConsumerHands;
    }

    //用户id
    public String getUserId() {
        return userId;
    }
}
