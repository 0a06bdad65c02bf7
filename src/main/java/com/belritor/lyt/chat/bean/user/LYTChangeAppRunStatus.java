/*
 * Carries a user's app run status: a user id, a version string and an int background flag, all set
 * and read through plain accessors.
 */
package com.belritor.lyt.chat.bean.user;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTChangeAppRunStatus  extends LYTBaseBean {

    private String userId;
    private String version;

    /**
     * The flag is stored as an int rather than a boolean, and no range is enforced.
     */
    public int getIsBackground() {
        return isBackground;
    }

    public void setIsBackground(int isBackground) {
        this.isBackground = isBackground;
    }

    private int isBackground;  //是否在后台

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
