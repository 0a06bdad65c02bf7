/*
 * Group conversation body: the inherited chat type and conversation id plus an LYTGroupInfo, which
 * is null until set.
 */
package com.belritor.lyt.chat.bean;

import com.belritor.lyt.chat.bean.group.LYTGroupInfo;

public class LYTZGroupConversationBody  extends  LYTZConversationBody {
    private LYTGroupInfo lytGroupInfo;

    public LYTGroupInfo getLytGroupInfo() {
        return lytGroupInfo;
    }

    public void setLytGroupInfo(LYTGroupInfo lytGroupInfo) {
        this.lytGroupInfo = lytGroupInfo;
    }


}
