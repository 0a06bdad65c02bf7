/*
 * Holds only a user id, which can be written but is never read back here.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Group-list request for userId.
 */
public class LYTBaseGroup extends LYTBaseBean {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
