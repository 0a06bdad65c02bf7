/*
 * Topic subject adding one callback that gets a raw String alongside its LYTMessage.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTCustomTopicSubject extends LYTTopicSubject {
    void onCustomMessage(String message, LYTMessage lYTMessage);
}
