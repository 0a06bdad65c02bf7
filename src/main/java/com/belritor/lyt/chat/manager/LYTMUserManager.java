/*
 * Registers itself as the user observer of the MQTT subject in its constructor, so each user push
 * arrives through one LYTMUserObserver method, which casts the bean to the type it expects and
 * forwards it to the single LYTUserObserver held in lytUserObserver. Room and group creation also
 * subscribe the new topic on the MQTT subject and inform the conversation subject, and that part
 * runs even with no observer registered. Only one observer is held at a time.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.LYTMResult;
import com.belritor.lyt.chat.bean.LYTMUserInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinHandleChatRoom;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.user.LYTUserNotification;
import com.belritor.lyt.chat.bean.user.LYTUserReceive;
import com.belritor.lyt.chat.manager.observer.LYTMUserObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.observer.LYTUserObserver;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subject.LYTMQTTSubject;
import com.belritor.lyt.chat.manager.subject.LYTSubject;

/**
 * Applies the user's own pushes (rooms or groups created for the user, joins, receive type, user
 * info, password, state, forced offline) and relays them to the registered LYTUserObserver.
 */
public class LYTMUserManager extends LYTBaseManager implements LYTMUserObserver, LYTSubject {

    private final LYTMQTTSubject subject;
    private final LYTConversationSubject lytConversationSubject;
    /**
     * A single slot, not a list: registerObserver overwrites it and removeObserver clears it only
     * for the same instance. While it is null, pushes that only notify are dropped.
     */
    private LYTUserObserver lytUserObserver;

    public LYTMUserManager(LYTMQTTSubject subject, LYTConversationSubject lytConversationSubject) {
        this.subject = subject;
        this.lytConversationSubject = lytConversationSubject;
        // From this point on, subject routes user pushes to this instance.
        subject.registerUserObserver(this);
    }

    @Override
    public void onReceiveTypeMessage(LYTMBaseBean lytMBaseBean) {
        // The instanceof check drops beans of other shapes; the content itself must be an
        // LYTUserReceive, or the cast throws ClassCastException.
        if (lytUserObserver != null && lytMBaseBean instanceof LYTMResult) {
            LYTUserReceive receive = (LYTUserReceive) ((LYTMResult) lytMBaseBean).getContent();
            lytUserObserver.updateReceiveType(receive.getTargetId(), receive.getReceiveType());
        }
    }

    @Override
    public void onCreateChatRoom(LYTMBaseBean lytMBaseBean) {
        // The room id is subscribed on the MQTT subject before the conversation subject learns of
        // the room; the observer is told last, and only when one is set.
        if (lytMBaseBean instanceof LYTMResult) {
            LYTCChatRoom room = (LYTCChatRoom) ((LYTMResult) lytMBaseBean).getContent();
            subject.subscribeRoom(room.getRoomId());
            lytConversationSubject.onCreateChatRoom(room);
            if (lytUserObserver != null) {
                lytUserObserver.onCreateChatRoom(room);
            }
        }
    }

    @Override
    public void updateStructure(LYTBaseBean lytBaseBean) {
        if (lytUserObserver != null) {
            // Unlike the LYTMResult handlers, this casts without an instanceof check, so the bean
            // must be an LYTUserNotification; updatePassword, userState and forcingUsersOutOfLine
            // require the same.
            lytUserObserver.updateStructure(((LYTUserNotification) lytBaseBean).getDataVersion());
        }
    }

    @Override
    public void updateUserInfo(LYTMBaseBean lytBaseBean) {
        if (lytUserObserver != null && lytBaseBean instanceof LYTMResult) {
            LYTMResult result = (LYTMResult) lytBaseBean;
            // The message type travels with the user info, and the observer receives both
            // unchanged.
            lytUserObserver.updateUserInfo(result.getMessageType(), (LYTMUserInfo) result.getContent());
        }
    }

    @Override
    public void updatePassword(LYTBaseBean lytBaseBean) {
        if (lytUserObserver != null) {
            lytUserObserver.updatePassword(((LYTUserNotification) lytBaseBean).getUserId());
        }
    }

    @Override
    public void userState(LYTBaseBean lytBaseBean) {
        if (lytUserObserver != null) {
            LYTUserNotification notification = (LYTUserNotification) lytBaseBean;
            lytUserObserver.userState(notification.getUserId(), notification.getAttr());
        }
    }

    @Override
    public void onCreateGroup(LYTMBaseBean lytMBaseBean) {
        // Group creation never consults lytUserObserver: the conversation and the group info are
        // saved, the group topic is subscribed, and then the conversation subject is told, in that
        // order.
        if (lytMBaseBean instanceof LYTMResult) {
            LYTGroupInfo groupInfo = (LYTGroupInfo) ((LYTMResult) lytMBaseBean).getContent();
            lytConversationSubject.saveGroupConversation(groupInfo.getGroupId());
            lytConversationSubject.saveGroupInfo(groupInfo);
            subject.subscribeGroup(groupInfo.getGroupId());
            lytConversationSubject.onCreateGroup(groupInfo);
        }
    }

    @Override
    public void forcingUsersOutOfLine(LYTBaseBean lytBaseBean) {
        if (lytUserObserver != null) {
            lytUserObserver.forcingUsersOutOfLine(((LYTUserNotification) lytBaseBean).getUserId());
        }
    }

    @Override
    public void onJoinHandleChatRoom(LYTBaseBean lytBaseBean) {
        if (lytUserObserver != null) {
            // The bean is passed on whole after the cast, so it must be an LYTJoinHandleChatRoom;
            // onJoinChatRoom likewise needs an LYTJoinChatRoom.
            lytUserObserver.onJoinHandleChatRoom((LYTJoinHandleChatRoom) lytBaseBean);
        }
    }

    @Override
    public void onJoinChatRoom(LYTBaseBean lytBaseBean) {
        if (lytUserObserver != null) {
            lytUserObserver.onJoinChatRoom((LYTJoinChatRoom) lytBaseBean);
        }
    }

    /**
     * Sync messages reach the chat observer; nothing is left to do here.
     */
    @Override
    public void onSyChatMessage(LYTMessage messages) {
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // Observers of any other type are ignored and leave the current one in place.
        if (observer instanceof LYTUserObserver) {
            lytUserObserver = (LYTUserObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {
        // The comparison is by identity, so if A was replaced by B, removing A leaves B
        // registered.
        if (observer == lytUserObserver) {
            lytUserObserver = null;
        }
    }
}
