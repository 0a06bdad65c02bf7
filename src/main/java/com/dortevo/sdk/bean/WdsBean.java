/*
 * Holds a single string, wds, behind a getter and a setter.
 */
package com.dortevo.sdk.bean;

public class WdsBean {
    private String wds;

    public String getWds() { return wds; }
    public void setWds(String wds) { this.wds = wds; }
}
