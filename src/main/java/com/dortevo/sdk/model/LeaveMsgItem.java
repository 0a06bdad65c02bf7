/*
 * Collects one left message for submission: company code, visitor location, the text, contact
 * fields, a reason and an optional topic.
 */
package com.dortevo.sdk.model;

public class LeaveMsgItem {
    private String companyCode, address, ip, content, email, name, telephone, reason;
    /**
     * null means no topic; getTopicId unboxes it, so callers never see null.
     */
    private Long topicId;

    /**
     * companyCode and address are write-only here, with setters but no getters.
     */
    public void setCompanyCode(String companyCode) { this.companyCode = companyCode; }
    public void setAddress(String address) { this.address = address; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    /** Without a chosen topic the message goes to topic 0. */
    public long getTopicId() { return topicId == null ? 0 : topicId; }
    /**
     * Accepts null, which is the no-topic case.
     */
    public void setTopicId(Long topicId) { this.topicId = topicId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
}
