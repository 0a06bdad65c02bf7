/*
 * Holds only a group id, which is filled by parsing; the class has no setter.
 */
package com.belritor.lyt.chat.bean.group;

/**
 * A group dissolved (2502).
 */
public class LYTDGroup {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}
