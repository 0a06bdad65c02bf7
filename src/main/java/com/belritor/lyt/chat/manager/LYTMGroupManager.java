/*
 * Handles group events that reach it from the MQTT subject. Most handlers unwrap an LYTMResult,
 * check the type of its content, and copy the result's session id onto that content as the group
 * id. They then apply the change through the conversation subject, which updates stored
 * conversations and members and raises its callbacks. Add, update, member-update and leave events
 * then send a read signal built from the result. Chat-mode changes go only to the one registered
 * LYTGroupObserver. Group notices are saved, deleted or marked read, keyed by recipient and
 * notification id.
 */
package com.belritor.lyt.chat.manager;

import android.text.TextUtils;

import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.LYTMResult;
import com.belritor.lyt.chat.bean.group.LYTAGroup;
import com.belritor.lyt.chat.bean.group.LYTDGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.group.LYTLGroup;
import com.belritor.lyt.chat.bean.group.LYTOGroup;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTUMember;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;
import com.belritor.lyt.chat.manager.observer.LYTGroupObserver;
import com.belritor.lyt.chat.manager.observer.LYTMGroupObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subject.LYTMQTTSubject;
import com.belritor.lyt.chat.manager.subject.LYTSubject;

import java.util.List;

public class LYTMGroupManager extends LYTBaseManager implements LYTMGroupObserver, LYTSubject {

    /**
     * Holds only the last LYTGroupObserver passed to registerObserver, and removeObserver leaves
     * it in place. The chat-mode handlers skip notifying while it is null.
     */
    private LYTGroupObserver lytGroupObserver;
    private final LYTMQTTSubject subject;

    public LYTMGroupManager(LYTMQTTSubject subject, LYTConversationSubject lytConversationSubject) {
        this.subject = subject;
        // Registering here means group events from the MQTT subject are routed to the handler
        // methods of this object.
        this.subject.registerGroupObserver(this);
        this.lytConversationSubject = lytConversationSubject;
    }

    /**
     * Receives every storage update and callback. Only onDeleteMessageInBurn checks it for null;
     * the other handlers call it directly, so they need a non-null constructor argument.
     */
    private LYTConversationSubject lytConversationSubject;

    /**
     * Builds the read payload from the whole result with getReadJsonString, inherited from
     * LYTBaseManager, and sends it through the MQTT subject.
     */
    private void sendRead(LYTMResult lytZMQTTResult) {
        subject.senReadSignal(getReadJsonString(lytZMQTTResult));
    }

    @Override
    public void onDeleteMessageInBurn(LYTMBaseBean model) {
        if (lytConversationSubject != null) {
            if (model instanceof LYTMResult) {
                LYTMResult mODeleteMessageInBurn = (LYTMResult) model;
                // Clears the ephemeral messages of the conversation named by the result's session
                // id.
                lytConversationSubject.clearEphemeralityMessage(mODeleteMessageInBurn.getSessionId());
            }
        }
    }

    @Override
    public void onUpdaterGroup(LYTMBaseBean model) {
        if (model instanceof LYTMResult) {
            LYTMResult mOUpdaterGroup = (LYTMResult) model;
            if (mOUpdaterGroup.getContent() instanceof LYTUGroup) {
                final LYTUGroup group = (LYTUGroup) mOUpdaterGroup.getContent();
                // Stored group info is updated before the onUpdateGropup callback is raised.
                lytConversationSubject.updateGroupInfo((group));
                lytConversationSubject.onUpdateGropup(group);
            }

            // This sits outside the content check, so a result is acknowledged even when its
            // content is not an LYTUGroup.
            sendRead(mOUpdaterGroup);
        }
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        if (observer instanceof LYTGroupObserver) {
            lytGroupObserver = (LYTGroupObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {

    }

    @Override
    public void addMemberToGroup(LYTMBaseBean baseBean) {
        if (baseBean instanceof LYTMResult) {
            LYTMResult mOAddMemberToGroup = (LYTMResult) baseBean;
            if (mOAddMemberToGroup.getContent() instanceof LYTAGroup) {
                LYTAGroup addGroup = (LYTAGroup) mOAddMemberToGroup.getContent();
                // The session id is stamped on before onAddMember runs, so the callback receives
                // the group id along with the member list.
                addGroup.setGroupId(mOAddMemberToGroup.getSessionId());
                lytConversationSubject.onAddMember(addGroup);

                List<LYTGroupMemberInfo> list = addGroup.getMembers();
                // Stores each listed member against the session id, one call per member; an empty
                // list stores none.
                for (LYTGroupMemberInfo memberInfo : list) {
                    lytConversationSubject.addMembersToGroup(memberInfo, mOAddMemberToGroup.getSessionId());
                }
            }
            sendRead(mOAddMemberToGroup);
        }
    }

    @Override
    public void onUpdaterMemberFromGroup(LYTMBaseBean baseBean) {
        if (baseBean instanceof LYTMResult) {
            LYTMResult mOUpdaterMemberFromGroup = (LYTMResult) baseBean;
            if (mOUpdaterMemberFromGroup.getContent() instanceof LYTUMember) {
                LYTUMember mem = (LYTUMember) mOUpdaterMemberFromGroup.getContent();
                // The session id becomes the member's group id before the update is stored and the
                // callback is raised.
                mem.setGroupId(mOUpdaterMemberFromGroup.getSessionId());
                lytConversationSubject.updateMemberToGroup(mem);
                lytConversationSubject.onUpdateGropupMember(mem);
            }
            sendRead(mOUpdaterMemberFromGroup);
        }
    }

    @Override
    public void deleteMemberToGroup(LYTMBaseBean baseBean) {
        if (baseBean instanceof LYTMResult) {
            LYTMResult mODeleteMemberToGroup = (LYTMResult) baseBean;
            if (mODeleteMemberToGroup.getContent() instanceof LYTAGroup) {
                LYTAGroup deleGroup = (LYTAGroup) mODeleteMemberToGroup.getContent();
                deleGroup.setGroupId(mODeleteMemberToGroup.getSessionId());
                lytConversationSubject.onDeleMember(deleGroup);

                for (LYTGroupMemberInfo lytGroupMemberInfo : deleGroup.getMembers()) {
                    // When the current user is among the removed members, the whole conversation
                    // for the group is deleted as well. The loop still goes on to remove that
                    // user's member row and the rows of the remaining members.
                    if (getUserId().equals(lytGroupMemberInfo.getUserId())) {
                        lytConversationSubject.deleteConversation(deleGroup.getGroupId());
                    }

                    lytConversationSubject.deleteMemberToGroup(deleGroup.getGroupId(), lytGroupMemberInfo.getUserId());
                }
            }
            sendRead(mODeleteMemberToGroup);
        }
    }

    /**
     * An empty owner id marks an ordinary leave. If the current user left, both conversation
     * records and the member row are removed and the group topic is unsubscribed. If another
     * member left, only that member row goes. With an owner id present, the group owner is set to
     * it; if the current user left, the conversation records go and the group topic is
     * unsubscribed first, else the row for that id is removed.
     */
    @Override
    public void onLeaveFromGroup(LYTMBaseBean baseBean) {
        if (baseBean instanceof LYTMResult) {
            LYTMResult mOLeaveFromGroup = (LYTMResult) baseBean;
            if (mOLeaveFromGroup.getContent() instanceof LYTLGroup) {
                LYTLGroup leaveGroup = (LYTLGroup) mOLeaveFromGroup.getContent();
                leaveGroup.setGroupId(mOLeaveFromGroup.getSessionId());
                lytConversationSubject.onLeaveGropup(leaveGroup);

                if (TextUtils.isEmpty(leaveGroup.getGroupOwnerId())) {
                    if (leaveGroup.getUserId().equals(getUserId())) {
                        lytConversationSubject.deleteGroupConversation(mOLeaveFromGroup.getSessionId());
                        lytConversationSubject.deleteConversation(mOLeaveFromGroup.getSessionId());
                        lytConversationSubject.deleteMemberToGroup(leaveGroup.getGroupId(), leaveGroup.getUserId());
                        subject.unSubscribeRoomAndGroup(mOLeaveFromGroup.getSessionId());
                    } else {
                        lytConversationSubject.deleteMemberToGroup(leaveGroup.getGroupId(), leaveGroup.getUserId());
                    }
                } else {
                    if (getUserId().equals(leaveGroup.getUserId())) {
                        lytConversationSubject.deleteConversation(mOLeaveFromGroup.getSessionId());
                        lytConversationSubject.deleteGroupConversation(mOLeaveFromGroup.getSessionId());
                        subject.unSubscribeRoomAndGroup(mOLeaveFromGroup.getSessionId());
                        lytConversationSubject.updateGroupOwner(mOLeaveFromGroup.getSessionId(), leaveGroup.getGroupOwnerId());
                    } else {
                        lytConversationSubject.deleteMemberToGroup(leaveGroup.getGroupId(), leaveGroup.getGroupOwnerId());
                        lytConversationSubject.updateGroupOwner(mOLeaveFromGroup.getSessionId(), leaveGroup.getGroupOwnerId());
                    }
                }
            }
            // This is reached for any LYTMResult, including one whose content is not an LYTLGroup.
            sendRead(mOLeaveFromGroup);
        }
    }

    @Override
    public void onGroupChatModeNorml(LYTMBaseBean baseBean) {
        if (lytGroupObserver != null && baseBean instanceof LYTMResult) {
            // Passes mode 0 for normal chat; onGroupChatModeBurn passes 1 for the same session. No
            // read signal is sent for either mode.
            lytGroupObserver.onGroupEphemeralityModel(((LYTMResult) baseBean).getSessionId(), 0);
        }
    }

    @Override
    public void onGroupChatModeBurn(LYTMBaseBean baseBean) {
        if (lytGroupObserver != null && baseBean instanceof LYTMResult) {
            lytGroupObserver.onGroupEphemeralityModel(((LYTMResult) baseBean).getSessionId(), 1);
        }
    }

    @Override
    public void dissolutionGroup(LYTMBaseBean baseBean) {
        if (baseBean instanceof LYTMResult) {
            LYTMResult mODissolutionGroup = (LYTMResult) baseBean;

            if (mODissolutionGroup.getContent() instanceof LYTDGroup) {
                LYTDGroup deleGroup = (LYTDGroup) mODissolutionGroup.getContent();
                // Uses the group id carried in the content rather than the session id. Both
                // conversation records are removed and the topic is unsubscribed before
                // onDeleteGroup is raised, and no read signal follows.
                lytConversationSubject.deleteGroupConversation(deleGroup.getGroupId());
                subject.unSubscribeRoomAndGroup(deleGroup.getGroupId());
                lytConversationSubject.deleteConversation(deleGroup.getGroupId());
                lytConversationSubject.onDeleteGroup(deleGroup.getGroupId());
            }
        }
    }

    @Override
    public void onGroupOwnerOver(LYTMBaseBean baseBean) {
        if (baseBean instanceof LYTMResult) {
            LYTMResult mOGroupOwnerOver = (LYTMResult) baseBean;
            if (mOGroupOwnerOver.getContent() instanceof LYTOGroup) {
                LYTOGroup ownerGroup = (LYTOGroup) mOGroupOwnerOver.getContent();
                // The callback is raised before the stored owner is changed, which is the reverse
                // of the order used in onUpdaterGroup.
                lytConversationSubject.onUpdateGroupOwner(mOGroupOwnerOver.getSessionId(), ownerGroup.getNewOwnerId());
                lytConversationSubject.updateGroupOwner(mOGroupOwnerOver.getSessionId(), ownerGroup.getNewOwnerId());
            }
        }
    }

    @Override
    public void onGroupNotice(LYTMessage message) {
        // A notice sent by the current user is set to read state 1 before saving, so it is stored
        // as already read. Notices from other senders are saved unchanged.
        if (message.getFrom().equals(LYTPlugins.getChatConfigPrivate().getUserId())) {
            LYTZNotificationBody notificationBody = (LYTZNotificationBody) message.getLytObject().getLytzMessageBody();
            notificationBody.setReadState(1);
        }
        lytConversationSubject.saveGroupNotice(message);

    }

    @Override
    public void onDeleteGroupNotice(LYTMessage message) {
        LYTZMessageBody lytzMessageBody = message.getLytObject().getLytzMessageBody();
        if (lytzMessageBody instanceof LYTZNotificationBody) {
            LYTZNotificationBody notificationBody = (LYTZNotificationBody) lytzMessageBody;
            // Deletion is keyed by recipient, notification id and sender. A body that is not a
            // notification is ignored.
            lytConversationSubject.deletaGropNotice(message.getTo(), notificationBody.getNotificationId(), message.getFrom());
        }
    }

    @Override
    public void onSyGroupNotice(LYTMessage message) {
        LYTZMessageBody lytzMessageBody = message.getLytObject().getLytzMessageBody();
        if (lytzMessageBody instanceof LYTZNotificationBody) {
            LYTZNotificationBody notificationBody = (LYTZNotificationBody) lytzMessageBody;
            // Marks the notice read by recipient and notification id; a body that is not a
            // notification is ignored.
            lytConversationSubject.updateReadStateGropNotice(message.getTo(), notificationBody.getNotificationId());
        }
    }
}
