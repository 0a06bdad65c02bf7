package com.belritor.lyt.chat.bean.user;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Stranger-list query for userId; the reply is a list of these, one per blocked user.
 */
public class LYTFStrange extends LYTBaseBean {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
