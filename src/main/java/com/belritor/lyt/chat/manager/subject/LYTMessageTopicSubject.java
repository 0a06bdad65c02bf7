/*
 * Base of the room, group and simple topic subjects, adding command and chat-message callbacks.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTMessageTopicSubject extends LYTTopicSubject {
    void onCMDMessage(String type, LYTMessage s);

    void onChatMessage(LYTMessage s);
}
