/*
 * Holds the company settings reply: a success flag, the service total, the topics a visitor can
 * pick with their service counts, and VisitorConfig. VisitorConfig decides whether the visitor
 * form shows and which of name, mobile, email and qq it asks for and requires. The nested types
 * are plain beans filled by setters; only VisitorConfig adds logic, two helpers that read its
 * string flags.
 */
package com.dortevo.sdk.model;

import java.util.List;

public class CompanyConfig {
    private boolean success;
    private int serviceTotal;
    /**
     * May be null or empty; the VisitorConfig comment covers how an empty list affects the form.
     */
    private List<Topic> topics;
    private VisitorConfig visitorConfig;
    private String antAppkey;
    private String antAppsecret;
    private String antPartner;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public int getServiceTotal() { return serviceTotal; }
    public void setServiceTotal(int serviceTotal) { this.serviceTotal = serviceTotal; }
    public List<Topic> getTopics() { return topics; }
    public void setTopics(List<Topic> topics) { this.topics = topics; }
    public VisitorConfig getVisitorConfig() { return visitorConfig; }
    public void setVisitorConfig(VisitorConfig visitorConfig) { this.visitorConfig = visitorConfig; }
    public String getAntAppkey() { return antAppkey; }
    public void setAntAppkey(String antAppkey) { this.antAppkey = antAppkey; }
    public String getAntAppsecret() { return antAppsecret; }
    public void setAntAppsecret(String antAppsecret) { this.antAppsecret = antAppsecret; }
    public String getAntPartner() { return antPartner; }
    public void setAntPartner(String antPartner) { this.antPartner = antPartner; }

    /**
     * One selectable topic; topicId is boxed, so a topic without an id reads null.
     */
    public static class Topic {
        private Long topicId;
        private String topicName;
        private int serviceNum;

        public Long getTopicId() { return topicId; }
        public void setTopicId(Long topicId) { this.topicId = topicId; }
        public String getTopicName() { return topicName; }
        public void setTopicName(String topicName) { this.topicName = topicName; }
        public int getServiceNum() { return serviceNum; }
        public void setServiceNum(int serviceNum) { this.serviceNum = serviceNum; }
    }

    /**
     * Flags are strings; "0" means yes (show the form or field, field required). With no topics,
     * an isShow of "1" or empty skips the form.
     */
    public static class VisitorConfig {
        /**
         * Apart from welcomeWord, these pair a field flag with its Req flag, such as mobile with
         * mobileReq.
         */
        private String isShow, welcomeWord, userName, userNameReq, mobile, mobileReq, email, emailReq, qq, qqReq;

        /**
         * The constant is the receiver, so a null flag is simply false: needShow(null) and
         * needShow("1") both return false, and only "0" returns true.
         */
        public boolean needShow(String flag) { return "0".equals(flag); }
        /**
         * Same test as needShow, so notNull("0") is true and any other value, null included, is
         * false.
         */
        public boolean notNull(String flag) { return "0".equals(flag); }

        public String getIsShow() { return isShow; }
        public void setIsShow(String isShow) { this.isShow = isShow; }
        public String getWelcomeWord() { return welcomeWord; }
        public void setWelcomeWord(String welcomeWord) { this.welcomeWord = welcomeWord; }
        public String getUserName() { return userName; }
        public void setUserName(String userName) { this.userName = userName; }
        public String getUserNameReq() { return userNameReq; }
        public void setUserNameReq(String userNameReq) { this.userNameReq = userNameReq; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
        public String getMobileReq() { return mobileReq; }
        public void setMobileReq(String mobileReq) { this.mobileReq = mobileReq; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getEmailReq() { return emailReq; }
        public void setEmailReq(String emailReq) { this.emailReq = emailReq; }
        public String getQq() { return qq; }
        public void setQq(String qq) { this.qq = qq; }
        public String getQqReq() { return qqReq; }
        public void setQqReq(String qqReq) { this.qqReq = qqReq; }
    }
}
