package com.belritor.lyt.chat.listener;

import com.belritor.lyt.chat.bean.user.LYTUserInfo;

/**
 * Supplies the name and icon of a user, looked up by the app.
 */
public interface LYTUserInfoListener {

    LYTUserInfo onUserName(String userId);
}
