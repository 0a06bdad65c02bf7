/*
 * Callbacks for group notifications being added, synchronised or deleted, each keyed by group id;
 * deletion also passes a fromId.
 */
package com.belritor.lyt.chat.listener;

import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;

public interface LYTNotificationListener {

    void addNotification(String groupId, LYTZNotificationBody notification);

    void syNotification(String groupId, String notificationId);

    void onDeleteNotification(String groupId, String notificationId, String fromId);
}
