/*
 * Identical to LYTCommetObserver. LYTMQTTObserver also declares this onCommentMessage signature.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTMCommetObserver extends LYTObserver {
    //    点评 消息返回
    void onCommentMessage(LYTMessage message);

}
