/*
 * Topic subject with two account callbacks, each receiving a LYTBaseBean.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public interface LYTUserNotificationTopicSubject extends LYTTopicSubject {
    void forcingUsersOutOfLine(LYTBaseBean bean);
    void updatePassword(LYTBaseBean bean);
}
