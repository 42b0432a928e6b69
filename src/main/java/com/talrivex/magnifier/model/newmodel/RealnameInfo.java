/*
 * Holds the result of an ID-card upload and adds a validity test on the status inherited from
 * CheckUsername.
 */
package com.talrivex.magnifier.model.newmodel;

import com.talrivex.magnifier.model.newmodel.account.CheckUsername;

/**
 * <p><b>实名上传身份证返回数据model</b></p>
 */
public class RealnameInfo extends CheckUsername {

    // 状态为1或2时返回true
    public boolean isValid(){
        boolean bool=false;
        Integer status=getStatus();
        // A missing status counts as not valid, so the switch below never unboxes a null.
        if (status==null)
            return bool;

        // Status 1 or 2 sets the flag and falls through to the shared break. 0 and any other code
        // leave it false; for example, 3 gives false.
        switch (status){
            case 1:
            case 2:
                bool=true;
            case 0:
            default:
                break;
        }

        return bool;
    }
}
