/*
 * Holds a reply with a success flag and the visitor id string.
 */
package com.dortevo.sdk.model;

public class Visitor {
    private boolean success;
    private String visitorId;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getVisitorId() { return visitorId; }
    public void setVisitorId(String visitorId) { this.visitorId = visitorId; }
}
