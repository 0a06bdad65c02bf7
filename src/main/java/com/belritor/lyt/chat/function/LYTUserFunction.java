/*
 * Declares login, app run status, the stranger list and the user receive type, each returning an
 * LYTZUserManager except isStrange, which answers with a boolean.
 */
package com.belritor.lyt.chat.function;

import com.belritor.lyt.chat.manager.LYTZUserManager;

public interface LYTUserFunction extends LYTFunction {

    LYTZUserManager login(String userId);

    LYTZUserManager changeAppRunStatus(int isBackground);

    LYTZUserManager getStrange();

    LYTZUserManager delStrange(String targetId);

    LYTZUserManager setStrange(String targetId);

    LYTZUserManager setUserReceiveType(int type);

    boolean isStrange(String targetId);
}
