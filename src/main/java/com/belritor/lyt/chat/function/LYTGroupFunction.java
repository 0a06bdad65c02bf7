/*
 * Declares the group operations: creating, updating, dissolving and leaving groups, adding and
 * removing members, changing the owner, listing groups and members, and adding, reading and
 * deleting notifications. It does not extend LYTFunction.
 */
package com.belritor.lyt.chat.function;

import com.belritor.lyt.chat.manager.LYTZGroupManager;

import java.util.List;

public interface LYTGroupFunction {

    /**
     * Member ids and names are passed as two separate lists; deleteMembers takes them the same
     * way.
     */
    LYTZGroupManager addMemebers(String groupId, List<String> userIds, List<String> userNames);

    LYTZGroupManager addnotifications(String title, String content, String targetId);

    /**
     * Same as the three-argument form, with a list of file entries added.
     */
    LYTZGroupManager addnotifications(String title, String content, List<String> files, String targetId);

    LYTZGroupManager createGroup(String groupName, List<String> userIds, String localIcon);

    LYTZGroupManager deleteMembers(String groupId, List<String> userIds, List<String> userNames);

    LYTZGroupManager deleteNotification(String notificationId);

    LYTZGroupManager dissolutionGroup(String groupId);

    LYTZGroupManager getGroupNotifications(String groupId);

    LYTZGroupManager getNotificationFromNotificationId(String notificationId);

    LYTZGroupManager groupExit(String groupId);

    LYTZGroupManager groupList();

    /**
     * The only method returning LYTZGroupFunction rather than LYTZGroupManager, so the caller gets
     * that interface's listener overloads directly.
     */
    LYTZGroupFunction groupLocalMembers(String groupId);

    LYTZGroupManager groupMembers(String groupId);

    LYTZGroupManager groupOwner(String groupId, String newOwnerId);

    LYTZGroupManager localConversation();

    LYTZGroupManager modifyGroupSet(String groupId, String state);

    LYTZGroupManager modifyNotificationState(String targetId, String notificationId);

    LYTZGroupManager myGroups();

    LYTZGroupManager selfManagerdGroups();

    LYTZGroupManager updateGroup(String groupId, String groupName, String groupPicture);
}
