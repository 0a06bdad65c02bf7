/*
 * Handles chat room events delivered by the MQTT subject: members added, removed or leaving, room
 * updates, and dissolution. Each handler acts only when the bean is a LYTMResult and casts its
 * content to the room bean for that event. It then runs the work on LYTClient's executor in a
 * fixed order: change the MQTT room subscription when the current user is involved, update the
 * conversation manager's stored rooms and fire its callbacks, and finally send a read receipt for
 * the result through the subject. A member leaving is reshaped into a one-member removal and sent
 * down the removal path.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.LYTMResult;
import com.belritor.lyt.chat.bean.chatroom.LYTAChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTLChatRoom;
import com.belritor.lyt.chat.manager.observer.LYTChatRoomObserver;
import com.belritor.lyt.chat.manager.observer.LYTMChatRoomObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subject.LYTMQTTSubject;
import com.belritor.lyt.chat.manager.subject.LYTSubject;

import java.util.Collections;

/** @describe 处理聊天室事件 */
public class LYTMChatRoomManager extends LYTBaseManager
    implements LYTMChatRoomObserver, LYTSubject {
  /**
   * Stores room data and fires room callbacks. It is set only when the constructor's argument is a
   * LYTZConversationManager.
   */
  private LYTZConversationManager lytzConversationManager;
  private LYTChatRoomObserver lytChatRoomObserver;
  /**
   * Both the source of room events and the channel for subscriptions and read receipts.
   */
  private LYTMQTTSubject subject;

  public LYTMChatRoomManager(LYTMQTTSubject subject, LYTConversationSubject lytFunction) {
    this.subject = subject;
    subject.registerChatRoomObserver(this);
    if (lytFunction instanceof LYTZConversationManager) {
      this.lytzConversationManager = (LYTZConversationManager) lytFunction;
    }
  }

  /** 发送已处理回执 */
  private void sendRead(LYTMResult lytmResult) {
    // The receipt text comes from getReadJsonString for this result. Every handler calls this as
    // its last step, after local state has changed.
    subject.senReadSignal(getReadJsonString(lytmResult));
  }

  /** 添加聊天室成员 */
  @Override
  public void addMemberToChatRoom(LYTMBaseBean baseBean) {
    if (baseBean instanceof LYTMResult) {
      final LYTMResult lytmResult = (LYTMResult) baseBean;
      final LYTAChatRoom lytaChatRoom = (LYTAChatRoom) lytmResult.getContent();
      // The room id is taken from the result's session id, because the task below reads it from
      // the bean.
      lytaChatRoom.setRoomId(lytmResult.getSessionId());
      LYTClient.get()
          .execute(
              new Runnable() {
                @Override
                public void run() {
                  for (LYTChatMember lytChatMember : lytaChatRoom.getMembers()) {
                    // String.valueOf turns the member id into text whatever its type. When the
                    // current user is among the added members, the client subscribes to the room
                    // topic.
                    if (String.valueOf(lytChatMember.getUserId()).equals(getUserId())) {
                      subject.subscribeRoom(lytaChatRoom.getRoomId());
                    }
                  }
                  // Callbacks fire before the members are stored here, while the removal path
                  // stores first and notifies afterwards.
                  lytzConversationManager.onAddMembersToChatRoom(
                      lytaChatRoom.getRoomId(), lytaChatRoom.getMembers());
                  lytzConversationManager.addMembersToChatRoom(
                      lytaChatRoom.getRoomId(), lytaChatRoom.getMembers());
                  sendRead(lytmResult);
                }
              });
    }
  }

  /** 删除聊天室成员 */
  @Override
  public void deleteMemberToChatRoom(LYTMBaseBean baseBean) {
    if (baseBean instanceof LYTMResult) {
      final LYTMResult lytmResult = (LYTMResult) baseBean;
      final LYTAChatRoom lytaChatRoom = (LYTAChatRoom) lytmResult.getContent();
      lytaChatRoom.setRoomId(lytmResult.getSessionId());

      LYTClient.get()
          .execute(
              new Runnable() {
                @Override
                public void run() {
                  for (LYTChatMember lytChatMember : lytaChatRoom.getMembers()) {
                    // When the current user is among those removed, both room and group
                    // subscriptions for this id are dropped.
                    if (String.valueOf(lytChatMember.getUserId()).equals(getUserId())) {
                      subject.unSubscribeRoomAndGroup(lytaChatRoom.getRoomId());
                    }
                  }
                  lytzConversationManager.deleteMemberToChatRoom(
                      lytaChatRoom.getRoomId(), lytaChatRoom.getMembers());
                  lytzConversationManager.onDeleteMemberChatRoom(
                      lytaChatRoom.getRoomId(), lytaChatRoom.getMembers());
                  sendRead(lytmResult);
                }
              });
    }
  }

  /** A member left: handled as the removal of that one member. */
  @Override
  public void onLeaveFromChatRoom(LYTMBaseBean baseBean) {
    if (baseBean instanceof LYTMResult) {
      LYTMResult lytmResult = (LYTMResult) baseBean;
      LYTChatMember member = new LYTChatMember();
      // The leaving user's id is wrapped in a single-member LYTAChatRoom that replaces the
      // content, so the removal handler's cast succeeds. That handler then sets the room id from
      // the session id.
      member.setUserId(((LYTLChatRoom) lytmResult.getContent()).getUserId());
      LYTAChatRoom lytaChatRoom = new LYTAChatRoom();
      lytaChatRoom.setMembers(Collections.singletonList(member));
      lytmResult.setContent(lytaChatRoom);
      deleteMemberToChatRoom(lytmResult);
    }
  }

  /** The room's new name and details: stored, then handed to the listeners as the room. */
  @Override
  public void onUpdateChatRoom(LYTMBaseBean baseBean) {
    if (baseBean instanceof LYTMResult) {
      final LYTMResult lytmResult = (LYTMResult) baseBean;
      final LYTCChatRoom lytcChatRoom = (LYTCChatRoom) lytmResult.getContent();
      lytcChatRoom.setRoomId(lytmResult.getSessionId());
      LYTClient.get()
          .execute(
              new Runnable() {
                @Override
                public void run() {
                  // The room is saved both as a room and as room info under its id before
                  // listeners hear of it.
                  lytzConversationManager.savaChatRoom(lytcChatRoom);
                  lytzConversationManager.savaChatRoomInfo(lytcChatRoom.getRoomId(), lytcChatRoom);
                  // Updates are announced through onCreateChatRoom, so listeners receive an
                  // updated room the same way as a new one.
                  lytzConversationManager.onCreateChatRoom(lytcChatRoom);
                  sendRead(lytmResult);
                }
              });
    }
  }

  /** 解散聊天室 */
  @Override
  public void dissolutionChatRoom(LYTMBaseBean baseBean) {
    if (baseBean instanceof LYTMResult) {
      final LYTMResult lytmResult = (LYTMResult) baseBean;
      // Here the room id is read from the bean itself rather than set from the session id.
      final LYTCChatRoom lytcChatRoom = (LYTCChatRoom) ((LYTMResult) baseBean).getContent();
      LYTClient.get()
          .execute(
              new Runnable() {
                @Override
                public void run() {
                  // Unsubscribes first, then notifies, deletes the room record and removes its
                  // conversation with the flag true.
                  subject.unSubscribeRoomAndGroup(lytcChatRoom.getRoomId());
                  lytzConversationManager.onDeleteChatRoom(lytcChatRoom);
                  lytzConversationManager.deleteChatRoomByRoomId(lytcChatRoom);
                  lytzConversationManager.deleteCONVRById(lytcChatRoom.getRoomId(), true);
                  sendRead(lytmResult);
                }
              });
    }
  }

  @Override
  public void registerObserver(LYTObserver observer) {
    if (observer instanceof LYTChatRoomObserver) {
      // Only one observer is held, so a later registration replaces the earlier one. Observers of
      // any other type are ignored.
      this.lytChatRoomObserver = (LYTChatRoomObserver) observer;
    }
  }

  @Override
  public void removeObserver(LYTObserver observer) {}
}
