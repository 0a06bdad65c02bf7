package com.belritor.lyt.chat.bean.msg;

import java.util.List;

/**
 * On the wire the body slot carries only the JSON list of LYTATMessageInfo.
 */
public class LYTZATMessageBody extends LYTZMessageBody {

    private List<LYTATMessageInfo> lytatMessageInfos;

    public LYTZATMessageBody(List<LYTATMessageInfo> lytatMessageInfos) {
        super(LYTMessage.Type.AT.getName());
        this.lytatMessageInfos = lytatMessageInfos;
    }

    public List<LYTATMessageInfo> getLytatMessageInfos() {
        return lytatMessageInfos;
    }
}
