/*
 * Wraps a single long time value. Unlike its sibling beans, it does not extend LYTBaseBean.
 */
package com.belritor.lyt.chat.bean.user;

public class LYTSystemTimeMillis {

    private long systemCurrentTime;

    public long getSystemCurrentTime() {
        return systemCurrentTime;
    }

    public void setSystemCurrentTime(long systemCurrentTime) {
        this.systemCurrentTime = systemCurrentTime;
    }
}
