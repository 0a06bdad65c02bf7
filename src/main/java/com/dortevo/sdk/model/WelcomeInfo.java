/*
 * Holds the greeting reply: success and a list of Salutatory entries, each carrying one content
 * text.
 */
package com.dortevo.sdk.model;

import java.util.List;

public class WelcomeInfo {
    private boolean success;
    /**
     * May be null or empty; each entry carries its own text.
     */
    private List<Salutatory> salutatories;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public List<Salutatory> getSalutatories() { return salutatories; }
    public void setSalutatories(List<Salutatory> salutatories) { this.salutatories = salutatories; }

    public static class Salutatory {
        private String content;

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
    }
}
