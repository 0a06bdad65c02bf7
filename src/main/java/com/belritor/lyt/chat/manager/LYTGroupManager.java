/*
 * Builds request beans for group operations from the caller's arguments and the current user id,
 * then hands each one to the LYTZGroupManager given at construction, passing it through
 * LYTPlugins.onAssembly before every delegated call except getGroupInfo. The class also observes a
 * subject, which it registers with in the constructor. From that subject it receives one-time
 * (ephemeral) message mode events and relays them on LYTBaseManager.handler to its read-model
 * listeners. Requests and events share no state beyond the delegate and the listener list.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.bean.group.LYTANotifications;
import com.belritor.lyt.chat.bean.group.LYTCGroup;
import com.belritor.lyt.chat.bean.group.LYTEGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTMNotifications;
import com.belritor.lyt.chat.bean.group.LYTNotificationAttach;
import com.belritor.lyt.chat.bean.group.LYTOGroup;
import com.belritor.lyt.chat.bean.group.LYTSGroup;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.function.LYTFunction;
import com.belritor.lyt.chat.function.LYTGroupFunction;
import com.belritor.lyt.chat.function.LYTZGroupFunction;
import com.belritor.lyt.chat.listener.LYTReadModelListener;
import com.belritor.lyt.chat.manager.observer.LYTGroupObserver;
import com.belritor.lyt.chat.manager.subject.LYTSubject;
import com.belritor.lyt.chat.manager.util.LYTFileUtils;
import com.belritor.lyt.chat.manager.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** @describe 群对象管理类 */
public class LYTGroupManager implements LYTGroupFunction, LYTGroupObserver {

  /**
   * Listeners told about one-time message mode. The callbacks below iterate a snapshot on the
   * handler thread, so a listener may be added from another thread meanwhile.
   */
  private List<LYTReadModelListener> lytGroupReadModelListeners =
      new CopyOnWriteArrayList<LYTReadModelListener>();

  /**
   * Delegate for every group request. It is assigned only when the constructor's lytFunction is a
   * LYTZGroupManager, and otherwise stays null.
   */
  private LYTZGroupManager lytGroupManager;

  /**
   * Registering with the subject comes first, so mode events can reach this object whether or not
   * the delegate is set.
   */
  public LYTGroupManager(LYTSubject subject, LYTFunction lytFunction) {
    subject.registerObserver(this);
    if (lytFunction instanceof LYTZGroupManager) {
      this.lytGroupManager = (LYTZGroupManager) lytFunction;
    }
  }

  /**
   * Reads the id from the private chat config on each call instead of caching it, so every request
   * carries whatever user id the config holds at that moment.
   */
  private String getUserId() {
    return LYTPlugins.getChatConfigPrivate().getUserId();
  }

  @Override
  public LYTZGroupManager addMemebers(
      String groupId, List<String> userIds, List<String> userNames) {
    LYTUGroup lytUGroup = new LYTUGroup();
    lytUGroup.setUserId(getUserId());
    lytUGroup.setGroupId(groupId);
    lytUGroup.setUserIds(userIds);
    lytUGroup.setUserNames(userNames);
    // Each delegating method follows this pattern and returns the delegate's result, which is a
    // LYTZGroupManager.
    return LYTPlugins.onAssembly(lytGroupManager).addMember(lytUGroup);
  }

  /* 添加群阅读模式监听 */
  public void addReadModelListener(LYTReadModelListener listener) {
    // A null listener or one already in the list is ignored, so a listener added twice is still
    // told of each event only once.
    if (listener != null && !lytGroupReadModelListeners.contains(listener)) {
      lytGroupReadModelListeners.add(listener);
    }
  }

  @Override
  public LYTZGroupManager addnotifications(String title, String content, String targetId) {
    LYTANotifications notifications = new LYTANotifications();
    notifications.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    notifications.setTitle(title);
    notifications.setContent(content);
    // A notification without files gets an empty attach string rather than an attachment list.
    notifications.setAttach("");
    notifications.setTargetId(targetId);
    return LYTPlugins.onAssembly(lytGroupManager).addnotifications(notifications);
  }

  @Override
  public LYTZGroupManager addnotifications(
      String title, String content, List<String> files, String targetId) {
    // A null or empty file list falls back to the plain overload, so that request then carries the
    // empty attach string and no attachment list.
    if (files != null && !files.isEmpty()) {
      List<LYTNotificationAttach> attaches = new ArrayList<>();
      for (String filePath : files) {
        LYTNotificationAttach notificationAttach = new LYTNotificationAttach();
        // Name, extension, MD5 and size are all read from the local file at this path, which is
        // also kept as the local URL.
        notificationAttach.setFileName(LYTFileUtils.getFileName(filePath));
        notificationAttach.setFileType(LYTFileUtils.getFileExtension(filePath));
        notificationAttach.setFileMD5(Md5Utils.getFileMd5(filePath));
        notificationAttach.setFileSize(LYTFileUtils.getFileSize(filePath));
        notificationAttach.setLocalURL(filePath);
        // The creation time is the current epoch milliseconds written as a decimal string, and
        // each attachment takes its own reading of it.
        notificationAttach.setCreateTime(System.currentTimeMillis() + "");
        attaches.add(notificationAttach);
      }
      LYTANotifications notifications = new LYTANotifications();
      notifications.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
      notifications.setTitle(title);
      notifications.setContent(content);
      notifications.setLytNotificationAttaches(attaches);
      notifications.setTargetId(targetId);
      return LYTPlugins.onAssembly(lytGroupManager).addnotifications(notifications);
    }
    return addnotifications(title, content, targetId);
  }

  @Override
  public LYTZGroupManager createGroup(String groupName, List<String> userIds, String localIcon) {
    LYTCGroup lytCGroup = new LYTCGroup();
    lytCGroup.setUserId(getUserId());
    lytCGroup.setGroupName(groupName);
    lytCGroup.setUserIds(userIds);
    // The setter's name is used as it stands.
    lytCGroup.setLocalIocn(localIcon);
    return LYTPlugins.onAssembly(lytGroupManager).createGroup(lytCGroup);
  }

  @Override
  public LYTZGroupManager deleteMembers(
      String groupId, List<String> userIds, List<String> userNames) {
    LYTUGroup lytUGroup = new LYTUGroup();
    lytUGroup.setUserId(getUserId());
    lytUGroup.setGroupId(groupId);
    // Removal fills the delete-specific fields of LYTUGroup, not the userIds and userNames fields
    // that addMemebers fills.
    lytUGroup.setDeleteUserIds(userIds);
    lytUGroup.setDelUserNames(userNames);
    return LYTPlugins.onAssembly(lytGroupManager).deleteMembers(lytUGroup);
  }

  @Override
  public LYTZGroupManager deleteNotification(String notificationId) {
    return LYTPlugins.onAssembly(lytGroupManager).deleteNotification(notificationId);
  }

  @Override
  public LYTZGroupManager dissolutionGroup(String groupId) {
    return LYTPlugins.onAssembly(lytGroupManager).dissolutionGroup(groupId);
  }

  public LYTGroupInfo getGroupInfo(String groupId) {
    // Unlike the other calls, this one goes straight to the delegate without onAssembly and
    // returns the group info itself.
    return lytGroupManager.getGroupInfo(groupId);
  }

  @Override
  public LYTZGroupManager getGroupNotifications(String groupId) {
    return LYTPlugins.onAssembly(lytGroupManager).getGroupNotifications(groupId);
  }

  @Override
  public LYTZGroupManager getNotificationFromNotificationId(String notificationId) {
    return LYTPlugins.onAssembly(lytGroupManager)
        .getNotificationFromNotificationId(notificationId);
  }

  @Override
  public LYTZGroupManager groupExit(String groupId) {
    LYTEGroup lytEGroup = new LYTEGroup();
    lytEGroup.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    lytEGroup.setGroupId(groupId);
    return LYTPlugins.onAssembly(lytGroupManager).groupExit(lytEGroup);
  }

  @Override
  public LYTZGroupManager groupList() {
    return LYTPlugins.onAssembly(lytGroupManager).groupList();
  }

  @Override
  public LYTZGroupFunction groupLocalMembers(String groupId) {
    // The declared return type here is LYTZGroupFunction, not LYTZGroupManager.
    return LYTPlugins.onAssembly(lytGroupManager).groupLocalMembers(groupId);
  }

  @Override
  public LYTZGroupManager groupMembers(String groupId) {
    return LYTPlugins.onAssembly(lytGroupManager).groupMembers(groupId);
  }

  @Override
  public LYTZGroupManager groupOwner(String groupId, String newOwnerId) {
    LYTOGroup lytOGroup = new LYTOGroup();
    lytOGroup.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    lytOGroup.setGroupId(groupId);
    lytOGroup.setNewOwnerId(newOwnerId);
    return LYTPlugins.onAssembly(lytGroupManager).groupOwner(lytOGroup);
  }

  @Override
  public LYTZGroupManager localConversation() {
    return LYTPlugins.onAssembly(lytGroupManager).localConversation();
  }

  public List<LYTGroupInfo> localSyConversation() {
    // Returns the delegate's list directly instead of the manager.
    return LYTPlugins.onAssembly(lytGroupManager).localSyConversation();
  }

  @Override
  public LYTZGroupManager modifyGroupSet(String groupId, String state) {
    LYTSGroup lytSGroup = new LYTSGroup();
    lytSGroup.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    lytSGroup.setGroupId(groupId);
    lytSGroup.setState(state);
    return LYTPlugins.onAssembly(lytGroupManager).modifyGroupSet(lytSGroup);
  }

  @Override
  public LYTZGroupManager modifyNotificationState(String targetId, String notificationId) {
    LYTMNotifications notifications = new LYTMNotifications();
    notifications.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    notifications.setTargetId(targetId);
    notifications.setNotificationId(notificationId);
    return LYTPlugins.onAssembly(lytGroupManager).modifyNotificationState(notifications);
  }

  @Override
  public LYTZGroupManager myGroups() {
    return LYTPlugins.onAssembly(lytGroupManager).myGroups();
  }

  /** 群聊一次性消息清除 */
  @Override
  public void onClearEphemeralityMessage(final String grouId) {
    // Posting to the shared handler makes listeners run on the handler's thread, and the for-each
    // sees a snapshot of the copy-on-write list taken when the task runs.
    LYTBaseManager.handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (LYTReadModelListener lytReadModelListener : lytGroupReadModelListeners) {
              if (lytGroupReadModelListeners != null) {
                lytReadModelListener.clearEphemeralityMessage(grouId);
              }
            }
          }
        });
  }

  /** 是否开启自动销毁模式 */
  @Override
  public final void onGroupEphemeralityModel(final String grouId, final int isGroupModel) {
    LYTBaseManager.handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (LYTReadModelListener lytReadModelListener : lytGroupReadModelListeners) {
              // 一次性模式
              if (lytGroupReadModelListeners != null) {
                // A mode of 1 opens one-time mode and 0 closes it; any other value, such as 2,
                // reaches no listener.
                if (isGroupModel == 1) {
                  lytReadModelListener.openEphemerality(grouId);
                } else if (isGroupModel == 0) {
                  lytReadModelListener.closeEphemerality(grouId);
                }
              }
            }
          }
        });
  }

  @Override
  public final LYTZGroupManager selfManagerdGroups() {
    // This method's name maps to the delegate's selfManagedGroup.
    return LYTPlugins.onAssembly(lytGroupManager).selfManagedGroup();
  }

  @Override
  public LYTZGroupManager updateGroup(String groupId, String groupName, String groupPicture) {
    // Uses the same LYTUGroup bean as the member calls, but fills only the name and picture
    // alongside the ids.
    LYTUGroup lytUGroup = new LYTUGroup();
    lytUGroup.setUserId(getUserId());
    lytUGroup.setGroupId(groupId);
    lytUGroup.setGroupName(groupName);
    lytUGroup.setGroupPicture(groupPicture);
    return LYTPlugins.onAssembly(lytGroupManager).updateGroup(lytUGroup);
  }
}
