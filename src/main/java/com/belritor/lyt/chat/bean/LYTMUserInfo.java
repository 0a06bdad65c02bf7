package com.belritor.lyt.chat.bean;

/**
 * Payload of the user-info-changed push (2110), handed on unread to LYTUserObserver.
 */
public class LYTMUserInfo {
}
