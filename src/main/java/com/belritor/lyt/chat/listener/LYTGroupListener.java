/*
 * Callbacks for group changes: members added or removed, a group added, deleted, left or updated,
 * and a member or admin updated. Member changes pass ids and names as two lists.
 */
package com.belritor.lyt.chat.listener;

import java.util.List;

public interface LYTGroupListener {

    void onAddMember(String groupId, List<String> userIds, List<String> userNames);

    void onDeleMember(String groupId, List<String> userIds, List<String> userNames);

    void onAddGroup(String groupId, String groupName, String groupPicture, int memberCount, String operateId);

    void onDeleteGroup(String groupId);

    void onLeaveGroup(String groupId, String userId);

    void onUpdateGroup(String groupId, String groupName, String groupPicture);

    void onUpdateGroupMember(String groupId, String userId);

    void onUpdateGroupAdmin(String groupId, String userId);
}
