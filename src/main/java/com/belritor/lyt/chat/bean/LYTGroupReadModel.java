/*
 * Adds one long maxIndex to the LYTBaseGroup fields; it reads 0 until setMaxIndex is called.
 */
package com.belritor.lyt.chat.bean;

import com.belritor.lyt.chat.bean.group.LYTBaseGroup;

public class LYTGroupReadModel extends  LYTBaseGroup {

    private long maxIndex;

    public long getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(long maxIndex) {
        this.maxIndex = maxIndex;
    }
}
