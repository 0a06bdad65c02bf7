/*
 * Fixes every session request value in the constructor and exposes them only through getters, with
 * no setters to change them afterwards.
 */
package com.dortevo.sdk.model;

import java.util.List;

/**
 * The session request sent as JSON with startSession.
 */
public class SessionInfo {
    /**
     * All fields are final; members is stored as passed, so the caller's list is shared, not
     * copied.
     */
    private final String title, companyId, languagesId, customTitle, subjectId, customFiled;
    private final int type, source;
    private final List<Members> members;

    /**
     * Argument order matters: title, companyId, languagesId, customTitle, subjectId and
     * customFiled are all Strings, so swapping two still compiles.
     */
    public SessionInfo(String title, String companyId, String languagesId, String customTitle, String subjectId,
                       String customFiled, int type, int source, List<Members> members) {
        this.title = title;
        this.companyId = companyId;
        this.languagesId = languagesId;
        this.customTitle = customTitle;
        this.subjectId = subjectId;
        this.customFiled = customFiled;
        this.type = type;
        this.source = source;
        this.members = members;
    }

    public String getTitle() { return title; }
    public String getCompanyId() { return companyId; }
    public String getLanguagesId() { return languagesId; }
    public String getCustomTitle() { return customTitle; }
    public String getSubjectId() { return subjectId; }
    public String getCustomFiled() { return customFiled; }
    public int getType() { return type; }
    public int getSource() { return source; }
    public List<Members> getMembers() { return members; }
}
