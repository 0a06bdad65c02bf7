/*
 * Comment observer with the same onCommentMessage signature as LYTMCommetObserver and
 * LYTCommentListener.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTCommetObserver extends LYTObserver {
    //    点评 消息返回
    void onCommentMessage(LYTMessage message);
}
