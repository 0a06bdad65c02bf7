/*
 * Topic subject whose only added callback receives a single LYTMessage.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTCommentTopicSubject extends LYTTopicSubject {
    void onCommentMessage(LYTMessage message);
}
