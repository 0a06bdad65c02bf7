package com.belritor.lyt.chat.bean.msg;

import java.util.List;

/**
 * One @ entry: type "1111" mentions everyone, "1112" the users in ids.
 */
public class LYTATMessageInfo {

    private String type;
    private List<String> ids;

    public List<String> getIds() {
        return ids;
    }

    public String getType() {
        return type;
    }
}
