/*
 * Delivers comment messages as LYTMessage, extending the raw, non-generic LYTListener type.
 */
package com.belritor.lyt.chat.manager.listener;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

public interface LYTCommentListener extends LYTListener {
    void onCommentMessage(LYTMessage message);
}
