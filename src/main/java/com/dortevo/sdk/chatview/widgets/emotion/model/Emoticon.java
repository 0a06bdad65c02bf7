package com.dortevo.sdk.chatview.widgets.emotion.model;

/**
 * One cell of the emoji panel: an emoji drawable and the tag that stands for it in text
 * ("[1f" + code + "]"), or the delete key.
 */
public class Emoticon {
    public enum EmoticonType { NORMAL, DELETE }

    private final EmoticonType type;
    private final int resourceId;
    private final String code;

    public Emoticon(EmoticonType type, int resourceId, String code) {
        this.type = type;
        this.resourceId = resourceId;
        this.code = code;
    }

    public EmoticonType getType() { return type; }
    public int getResourceId() { return resourceId; }
    public Object getUri() { return resourceId; }
    public String getCode() { return code; }

    public String getTag() { return "[1f" + code + "]"; }
}
