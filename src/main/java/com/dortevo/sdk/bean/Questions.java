/*
 * Holds one question's text behind a getter and a setter.
 */
package com.dortevo.sdk.bean;

public class Questions {
    private String question;

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
}
