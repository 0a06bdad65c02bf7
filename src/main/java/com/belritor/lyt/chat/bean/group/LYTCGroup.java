/*
 * Create-group fields: creator id, name, member ids, local icon path and picture. Only localIocn
 * and userIds can be read back; the rest are write-only.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import java.util.List;

/**
 * Create-group request; localIocn is the local icon file to upload first.
 */
public class LYTCGroup extends LYTBaseBean {

    private String userId;
    private String groupName;
    /**
     * The setter stores the caller's list itself, so later changes to that list show in the
     * request.
     */
    private List<String> userIds;
    private String localIocn;
    private String groupPicture;

    public String getLocalIocn() {
        return localIocn;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPicture(String groupPicture) {
        this.groupPicture = groupPicture;
    }

    public void setLocalIocn(String localIocn) {
        this.localIocn = localIocn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
