package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;

/**
 * The class declares no fields or methods; only a constructor is defined.
 */
public class LYTZCommentManager {

    /**
     * constructor
     * @param mqttManager mqttService
     * @param lytConversationSubject conversation subjects
     */
    public LYTZCommentManager(LYTMQTTManager mqttManager,
                              LYTConversationSubject lytConversationSubject) {
    }
}
