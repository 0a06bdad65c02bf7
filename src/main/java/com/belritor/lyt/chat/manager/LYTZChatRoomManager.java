/*
 * Builds chat-room request beans and hands each one, with the scheduler from Schedulers.io(), to a
 * matching SubscribeOn object; LYTPlugins.onAssembly turns that object into the manager returned
 * to the caller. Request methods fill a bean with room ids, members and flags, and many also stamp
 * the acting user's id, sometimes the user's name too, read from
 * LYTPlugins.getChatConfigPrivate(). Results are taken through the listener overloads, which all
 * go through subListener, then subscribe, then subscribeActual, with the listener first passed
 * through LYTPlugins.onSubscribe. Create and delete share one SubscribeOn type, as do member add
 * and remove, and every query shares another, so the bean type sent is what tells the operations
 * apart.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.chatroom.LYTAChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTDChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTDMember;
import com.belritor.lyt.chat.bean.chatroom.LYTFChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTFChatMembers;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinHandleChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTLChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTMemberInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTQChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTQChatRoomInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTRoomType;
import com.belritor.lyt.chat.bean.chatroom.LYTUChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTUMember;
import com.belritor.lyt.chat.function.LYTFunction;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.internal.Schedulers;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomListCallback;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomMemberCallBack;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomMembersCallBack;
import com.belritor.lyt.chat.manager.callback.LYTCreateChatRoomCallBack;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscribeon.AddAndDelSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.CreateChatRoomSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.InviteMemberSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.LeaveChatRoomSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.LocalChatRoomListSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.QueryChatRoomSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.ReceiveTypeSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.UpdateChatRoomSubscribeOn;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.ObjectHelper;

import java.util.List;

public class LYTZChatRoomManager extends LYTBaseManager implements LYTFunction {
    /**
     * Wraps a member add or remove bean; the bean's class, LYTAChatRoom or LYTDMember when built
     * here, is the only thing separating the two operations. Only the scheduler is null-checked,
     * not the bean.
     */
    private LYTZChatRoomManager addAndDelSubscribeOn(Scheduler scheduler, LYTBaseBean bean){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new AddAndDelSubscribeOn(scheduler,bean));
    }

    /**
     * Shared by createChatRoom and deleteChatRoom, so creation and deletion send different beans
     * through the same CreateChatRoomSubscribeOn.
     */
    private final LYTZChatRoomManager createAndDelSubscribeOn(Scheduler scheduler, LYTBaseBean bean){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new CreateChatRoomSubscribeOn(scheduler,bean));
    }

    /**
     * Used by both inviteMember and inviteHandle, so a join request and the answer to one go
     * through the same InviteMemberSubscribeOn.
     */
    private LYTZChatRoomManager inviteMemberSubscribeOn(Scheduler scheduler, LYTBaseBean bean){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new InviteMemberSubscribeOn(scheduler,bean));
    }

    private LYTZChatRoomManager leaveChatRoomSubscribeOn(Scheduler scheduler, LYTBaseBean bean){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new LeaveChatRoomSubscribeOn(scheduler,bean));
    }

    /**
     * Takes no bean: the local room list is requested with no parameters, only the scheduler.
     */
    private LYTZChatRoomManager localChatRoomListSubscribeOn(Scheduler scheduler){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new LocalChatRoomListSubscribeOn(scheduler));
    }

    /**
     * Single path for all five query methods; the bean type (LYTQChatRoom, LYTQChatRoomInfo,
     * LYTFChatMember or LYTFChatMembers) selects what is asked for.
     */
    private final LYTZChatRoomManager querySubscribeOn(Scheduler scheduler, LYTBaseBean bean){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new QueryChatRoomSubscribeOn(scheduler,bean));
    }

    private LYTZChatRoomManager receiveTypeSubscribeOn(Scheduler scheduler, LYTBaseBean bean){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new ReceiveTypeSubscribeOn(scheduler,bean));
    }


    /**
     * Checks the listener for null, lets LYTPlugins.onSubscribe wrap or replace it, and passes the
     * result to subscribeActual. A NullPointerException is rethrown unchanged so it is not wrapped
     * twice; any other Throwable, checked ones included, is rethrown as a NullPointerException
     * carrying the original as its cause, so callers see only that one type and must read
     * getCause() for the real failure.
     */
    private  final <T>void subscribe(LYTListener<T> s) {
        ObjectHelper.requireNonNull(s, "s is null");
        try {
            subscribeActual(LYTPlugins.onSubscribe(s));
        } catch (NullPointerException e) { // NOPMD
            throw e;
        } catch (Throwable e) {
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }

    /**
     * Shared by updateChatRoom and updateMember; the bean type, LYTUChatRoom or LYTUMember when
     * built here, tells the two apart.
     */
    private final LYTZChatRoomManager updateSubscribeOn(Scheduler scheduler, LYTBaseBean bean){
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new UpdateChatRoomSubscribeOn(scheduler,bean));
    }

    /**
     * Only the operator id is taken from config; the members list and roomId are passed on
     * unchecked, so null or empty values reach the SubscribeOn as they are.
     */
    protected final LYTZChatRoomManager addMembers(String roomId,List<LYTChatMember> members){
        LYTAChatRoom aChatRoom = new LYTAChatRoom();
        aChatRoom.setMembers(members);
        aChatRoom.setOperateId(LYTPlugins.getChatConfigPrivate().getUserId());
        aChatRoom.setRoomId(roomId);
        return addAndDelSubscribeOn(Schedulers.io(), aChatRoom);
    }

    protected final LYTZChatRoomManager createChatRoom(LYTBaseBean bean) {
        return createAndDelSubscribeOn(Schedulers.io(), bean);
    }

    /**
     * Unlike addMembers, the room id is null-checked before any bean is built, so a null id fails
     * here with a NullPointerException.
     */
    protected final LYTZChatRoomManager deleteChatRoom(String chatRoomId) {
        ObjectHelper.requireNonNull(chatRoomId, "roomId ");
        LYTDChatRoom lytdChatRoom = new LYTDChatRoom();
        lytdChatRoom.setRoomId(chatRoomId);
        lytdChatRoom.setOperateId(LYTPlugins.getChatConfigPrivate().getUserId());
        return createAndDelSubscribeOn(Schedulers.io(), lytdChatRoom);
    }

    /**
     * roomName is set only on this removal bean; the add bean built in addMembers gets no room
     * name.
     */
    protected final LYTZChatRoomManager deleteMembers(String roomId,String roomName,List<LYTChatMember> members){
        LYTDMember lytdRhMember = new LYTDMember();
        lytdRhMember.setMembers(members);
        lytdRhMember.setOperateId(LYTPlugins.getChatConfigPrivate().getUserId());
        lytdRhMember.setRoomId(roomId);
        lytdRhMember.setRoomName(roomName);
        return addAndDelSubscribeOn(Schedulers.io(), lytdRhMember);
    }

    /**
     * The configured user is the one leaving: their id goes in the userId field rather than an
     * operator field.
     */
    protected final LYTZChatRoomManager exitChatRoom(String roomId) {
        LYTLChatRoom lytlChatRoom = new LYTLChatRoom();
        lytlChatRoom.setRoomId(roomId);
        lytlChatRoom.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
        return leaveChatRoomSubscribeOn(Schedulers.io(), lytlChatRoom);
    }

    /**
     * Answers an invitation. Field mapping as written: roomId goes to handleId, userId and name
     * describe the target, ope becomes the state, and the parameter named targetId is stored as
     * the remark; the acting user's id and name come from config.
     */
    protected final LYTZChatRoomManager inviteHandle(String userId,String name,String roomId,int ope,String targetId){
        LYTJoinHandleChatRoom joinChatRoom = new LYTJoinHandleChatRoom();
        joinChatRoom.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
        joinChatRoom.setHandleId(roomId);
        joinChatRoom.setTargetId(userId);
        joinChatRoom.setTargetName(name);
        joinChatRoom.setState(ope);
        joinChatRoom.setUserName(LYTPlugins.getChatConfigPrivate().getUserName());
        joinChatRoom.setRemark(targetId);
        return inviteMemberSubscribeOn(Schedulers.io(), joinChatRoom);
    }

    /**
     * Field mapping as written: roomId is stored as the target id and userId as the handle id,
     * while inviteHandle puts a user id in the target field; reasion becomes the remark, and the
     * sender's id and name come from config.
     */
    protected final LYTZChatRoomManager inviteMember(String roomId,String userId,String reasion){
        LYTJoinChatRoom joinChatRoom = new LYTJoinChatRoom();
        joinChatRoom.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
        joinChatRoom.setTargetId(roomId);
        joinChatRoom.setUserName(LYTPlugins.getChatConfigPrivate().getUserName());
        joinChatRoom.setHandleId(userId);
        joinChatRoom.setRemark(reasion);
        return inviteMemberSubscribeOn(Schedulers.io(), joinChatRoom);
    }

    /**
     * Each listener overload only fixes the callback type at compile time; all of them reach
     * subscribe through subListener, so the runtime route is the same for every one.
     */
    public final void  listener(LYTChatRoomListCallback<List<LYTChatRoom>> chatRoomListCallback) {
        subListener(chatRoomListCallback);
    }

    public final void  listener(LYTChatRoomMemberCallBack<LYTMemberInfo> memberCallBack) {
        subListener(memberCallBack);
    }

    public final void  listener(LYTChatRoomMembersCallBack<List<LYTChatMember>> membersCallBack) {
        subListener(membersCallBack);
    }

    /** The room's details, for queryChatRoomInfo. */
    public final void  listener(LYTValueCallBack<LYTCChatRoom> roomInfoCallBack) {
        // Like the other overloads, goes through subListener and subscribe, so a null callback
        // fails there.
        subListener(roomInfoCallBack);
    }

    public final void  listener(LYTCreateChatRoomCallBack<String> rhCreateChatRoomCallBack) {
        subListener(rhCreateChatRoomCallBack);
    }

    public final void  listener(LYTResponseListener memberCallBack) {
        subListener(memberCallBack);
    }


    /**
     * Public, unlike the other request methods, and the only one that builds no bean.
     */
    public LYTZChatRoomManager localChatRoomList() {
        return localChatRoomListSubscribeOn(Schedulers.io());
    }

    /**
     * Differs from queryIndividChatRoom only in the individ flag, false here and true there; both
     * query for the configured user.
     */
    protected final LYTZChatRoomManager queryChatRoom() {
        LYTQChatRoom lytqChatRoom = new LYTQChatRoom();
        lytqChatRoom.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
        lytqChatRoom.setIndivid(false);
        return querySubscribeOn(Schedulers.io(), lytqChatRoom);
    }

    /**
     * flag is copied into the bean's ope value unchanged; roomId is not null-checked here, unlike
     * in queryMembersInfo.
     */
    protected final LYTZChatRoomManager queryChatRoomInfo(String roomId,int flag) {
        LYTQChatRoomInfo lytqChatRoomInfo = new LYTQChatRoomInfo();
        lytqChatRoomInfo.setRoomId(roomId);
        lytqChatRoomInfo.setOpe(flag);
        return querySubscribeOn(Schedulers.io(), lytqChatRoomInfo);
    }

    protected final LYTZChatRoomManager queryIndividChatRoom() {
        LYTQChatRoom lytqChatRoom = new LYTQChatRoom();
        lytqChatRoom.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
        lytqChatRoom.setIndivid(true);
        return querySubscribeOn(Schedulers.io(), lytqChatRoom);
    }

    /**
     * Both ids are checked, roomId first, so when both are null the exception message names
     * roomId.
     */
    protected final LYTZChatRoomManager queryMemberInfo(String userId,String roomId) {
        ObjectHelper.requireNonNull(roomId, "roomId ");
        ObjectHelper.requireNonNull(userId, "userId ");
        LYTFChatMember chatMember = new LYTFChatMember();
        chatMember.setUserId(userId);
        chatMember.setRoomId(roomId);
        return querySubscribeOn(Schedulers.io(), chatMember);
    }

    protected final LYTZChatRoomManager queryMembersInfo(String roomId) {
        ObjectHelper.requireNonNull(roomId, "roomId ");
        LYTFChatMembers chatMembers = new LYTFChatMembers();
        chatMembers.setRoomId(roomId);
        return querySubscribeOn(Schedulers.io(), chatMembers);
    }

    /**
     * The user id comes from the caller rather than from config, so this can target a user other
     * than the configured one; state is stored as the receive type.
     */
    protected final LYTZChatRoomManager setReceiveType(String userId,String roomId,int state) {
        LYTRoomType lytRoomType = new LYTRoomType();
        lytRoomType.setUserId(userId);
        lytRoomType.setReceiveType(state);
        lytRoomType.setRoomId(roomId);
        return receiveTypeSubscribeOn(Schedulers.io(), lytRoomType);
    }

    /**
     * Empty here, so subscribing on a plain instance of this class invokes nothing on the
     * listener; it is protected so subclasses can override it.
     */
    protected <T> void subscribeActual(LYTListener<T> subscriber) {

    }


    /**
     * Takes a raw LYTListener as declared by LYTFunction and goes straight to subscribe, which
     * rejects null.
     */
    @Override
    public final void subListener(LYTListener subscriber) {
        subscribe(subscriber);
    }


    /**
     * Accepts any bean, so callers can send an update bean they built themselves; the
     * nine-argument overload builds an LYTUChatRoom and ends up here.
     */
    protected final LYTZChatRoomManager updateChatRoom(LYTBaseBean bean) {
        return updateSubscribeOn(Schedulers.io(), bean);
    }

    protected final LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark, int robotFlag, String operateId) {
       return null;
    }

    /**
     * The operator id comes from the operateId parameter here, whereas updateMember reads it from
     * config.
     */
    protected final LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark, int robotFlag, String operateId,
                                                       String attr1, String attr2, String attr3) {
        LYTUChatRoom lytUChatRoom = new LYTUChatRoom();
        lytUChatRoom.setRoomId(roomId);
        lytUChatRoom.setRoomName(roomName);
        lytUChatRoom.setDesc(desc);
        lytUChatRoom.setRemark(remark);
        lytUChatRoom.setRobotFlag(robotFlag);
        lytUChatRoom.setOperateId(operateId);
        lytUChatRoom.setAttr1(attr1);
        lytUChatRoom.setAttr2(attr2);
        lytUChatRoom.setAttr3(attr3);
        return updateChatRoom(lytUChatRoom);
    }

    protected final LYTZChatRoomManager updateChatRoom(String themeHaoId, String desc, String themeSeal, String roomId) {
        return null;
    }

    protected final LYTZChatRoomManager updateMember(LYTBaseBean bean) {
        return updateSubscribeOn(Schedulers.io(), bean);
    }

    /**
     * Fills all three extra attributes with empty strings; for example updateMember(u, n, r, d, m)
     * equals updateMember(u, n, r, d, m, "", "", "").
     */
    protected final LYTZChatRoomManager updateMember(String userId, String nickName, String roomId, String desc, String remaks) {
        return updateMember(userId, nickName, roomId, desc, remaks, "", "", "");
    }

    /**
     * Builds an LYTUMember with the caller's target userId and the configured user as operator,
     * then passes it to the single-bean updateMember, which shares the update SubscribeOn with
     * updateChatRoom.
     */
    protected final LYTZChatRoomManager updateMember(String userId, String nickName, String roomId, String desc, String remaks,
                                                     String attr1, String attr2, String attr3) {
        LYTUMember lytUMember = new LYTUMember();
        lytUMember.setUserId(userId);
        lytUMember.setRoomId(roomId);
        lytUMember.setOperateId(LYTPlugins.getChatConfigPrivate().getUserId());
        lytUMember.setUserName(nickName);
        lytUMember.setDesc(desc);
        lytUMember.setRemark(remaks);
        lytUMember.setAttr1(attr1);
        lytUMember.setAttr2(attr2);
        lytUMember.setAttr3(attr3);
        return updateMember(lytUMember);
    }

}
