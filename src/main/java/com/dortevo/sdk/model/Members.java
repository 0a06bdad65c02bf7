/*
 * Names one session member by user id, for the members list of a session request.
 */
package com.dortevo.sdk.model;

public class Members {
    private String userId;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}
