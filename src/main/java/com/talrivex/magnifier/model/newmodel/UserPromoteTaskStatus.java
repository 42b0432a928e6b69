/*
 * Read-only flag for whether the user has finished the promotion task; it is false by default.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 用户是否完成推广任务
 */
public class UserPromoteTaskStatus {
    private boolean isUserCompletePromote;

    public boolean IsUserCompletePromote() {
        return isUserCompletePromote;
    }
}
