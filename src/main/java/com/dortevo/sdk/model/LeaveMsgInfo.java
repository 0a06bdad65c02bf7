/*
 * Carries the leave-message form settings as a bean: two texts and six booleans that pair shown
 * and required for email, phone and name.
 */
package com.dortevo.sdk.model;

/**
 * Leave-message settings: the tip, the content hint, and which of email, phone and name are shown
 * and required.
 */
public class LeaveMsgInfo {
    /**
     * The underscored names carry into the accessors as they are, such as getCue_content.
     */
    private String cue_content, content_guide;
    private boolean showEmail, emailNotNull, showPhone, phoneNotNull, showName, nameNotNull;

    public String getCue_content() { return cue_content; }
    public void setCue_content(String cue_content) { this.cue_content = cue_content; }
    public String getContent_guide() { return content_guide; }
    public void setContent_guide(String content_guide) { this.content_guide = content_guide; }
    /**
     * The show getters start with a capital Is, so callers must use IsShowEmail, IsShowPhone and
     * IsShowName exactly.
     */
    public boolean IsShowEmail() { return showEmail; }
    public void setShowEmail(boolean showEmail) { this.showEmail = showEmail; }
    /**
     * Shown and required are independent booleans; nothing here ties emailNotNull to showEmail.
     */
    public boolean isEmailNotNull() { return emailNotNull; }
    public void setEmailNotNull(boolean emailNotNull) { this.emailNotNull = emailNotNull; }
    public boolean IsShowPhone() { return showPhone; }
    public void setShowPhone(boolean showPhone) { this.showPhone = showPhone; }
    public boolean isPhoneNotNull() { return phoneNotNull; }
    public void setPhoneNotNull(boolean phoneNotNull) { this.phoneNotNull = phoneNotNull; }
    public boolean IsShowName() { return showName; }
    public void setShowName(boolean showName) { this.showName = showName; }
    public boolean isNameNotNull() { return nameNotNull; }
    public void setNameNotNull(boolean nameNotNull) { this.nameNotNull = nameNotNull; }
}
