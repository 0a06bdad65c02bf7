/*
 * Topic subject with three callbacks: user info gets LYTMBaseBean, while structure and state get
 * LYTBaseBean.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;

public interface LYTNoticeTopicSubject extends LYTTopicSubject {

    void updateUserInfo(LYTMBaseBean s);
    void updateStructure(LYTBaseBean s);

    void userState(LYTBaseBean s);
}
