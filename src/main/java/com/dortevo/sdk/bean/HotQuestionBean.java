/*
 * Carries a success flag, a list of questions and a guide message behind plain getters and
 * setters. Until set, success is false and the list and message are null.
 */
package com.dortevo.sdk.bean;

import java.util.List;

public class HotQuestionBean {
    private boolean success;
    private List<Questions> questions;
    private String guideMsg;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public List<Questions> getQuestions() { return questions; }
    public void setQuestions(List<Questions> questions) { this.questions = questions; }
    public String getGuideMsg() { return guideMsg; }
    public void setGuideMsg(String guideMsg) { this.guideMsg = guideMsg; }
}
