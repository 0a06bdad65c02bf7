package com.belritor.lyt.chat.bean.user;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Request that userId adds targetId to the stranger list.
 */
public class LYTStrange extends LYTBaseBean {

    private String userId;
    private String targetId;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
