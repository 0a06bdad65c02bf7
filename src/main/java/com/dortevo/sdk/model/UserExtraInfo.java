/*
 * Holds the visitor's form answers as a bean; topicId is boxed, so a visitor who chose no topic
 * reads null.
 */
package com.dortevo.sdk.model;

/**
 * What the visitor typed into the form, and the topic chosen there.
 */
public class UserExtraInfo {
    private String email, phone, qq, name, address, ip;
    private Long topicId;

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Long getTopicId() { return topicId; }
    public void setTopicId(Long topicId) { this.topicId = topicId; }
    /**
     * address and ip have getters only; this class gives no way to set them, so a new instance
     * returns null for both.
     */
    public String getAddress() { return address; }
    public String getIp() { return ip; }
}
