/*
 * Exposes group-chat operations as deferred operator objects: creating, dissolving and updating
 * groups, adding and removing members, exiting, transferring ownership, and querying groups,
 * members and invitation notifications. Each operation method builds a request bean, pairs it with
 * the IO scheduler and the shared LYTConversationSubject in a SubscribeOn object, and returns that
 * object after passing it through LYTPlugins.onAssembly. The caller then attaches a typed callback
 * through one of the listener overloads, which go through subListener and subscribe into
 * subscribeActual of the object the listener is called on. Because subscribeActual is empty here,
 * a listener only starts work when it is attached to a returned operator. The subject is the one
 * piece of state handed by reference to every operator, and localSyConversation instead reads it
 * synchronously through a task submitted to LYTClient.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTConversation;
import com.belritor.lyt.chat.bean.group.LYTBaseGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.group.LYTLGroup;
import com.belritor.lyt.chat.bean.group.LYTMBGroup;
import com.belritor.lyt.chat.bean.group.LYTMNotifications;
import com.belritor.lyt.chat.bean.group.LYTNotification;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTZGroup;
import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;
import com.belritor.lyt.chat.function.LYTZGroupFunction;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.internal.Schedulers;
import com.belritor.lyt.chat.manager.callback.LYTCreateGroupCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupListCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupMembersListCallback;
import com.belritor.lyt.chat.manager.callback.LYTLocalGroupListCallback;
import com.belritor.lyt.chat.manager.callback.LYTNotificationCallback;
import com.belritor.lyt.chat.manager.callback.LYTQueryNotificationByNoticeIdCallback;
import com.belritor.lyt.chat.manager.callback.LYTQueryNotificationCallback;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscribeon.AddAndDelNotificationSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.AddMemberSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.CreateAndDeleteGroupSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.DeleteMemberSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.ExitAndOwnerGroupSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.QueryGroupSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.QueryLocalGroupSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.QueryNotificationSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.SelfManagedGroupSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.UpdateGroupSubscribeOn;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.ObjectHelper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class LYTZGroupManager extends LYTBaseManager implements LYTZGroupFunction {
    private QueryGroupSubscribeOn queryGroupSubscribeOn;
    /**
     * Shared with every operator built below, which receive this same reference rather than a
     * copy; replacing it affects only operators created afterwards.
     */
    public LYTConversationSubject subject;

    public LYTZGroupManager(LYTConversationSubject subject) {
        this.subject = subject;
    }


    /**
     * 添加群成员
     */
    protected final LYTZGroupManager addMember(LYTUGroup gp) {
        // Runs on Schedulers.io(); the returned object does nothing until a listener is attached
        // to it.
        return addMemberSubscribeOn(Schedulers.io(), gp);
    }


    /**
     * 添加群邀请通知（申请加群）和拒绝通知
     */
    protected final LYTZGroupManager addnotifications(LYTBaseBean notification) {
        // Invitation, rejection, deletion and state-change requests all use
        // AddAndDelNotificationSubscribeOn; only the bean passed in differs.
        return addAndDelNotificationSubscribeOn(Schedulers.io(), notification);
    }


    /**
     * 创建群组
     */
    protected final LYTZGroupManager createGroup(LYTBaseBean group) {
        // Shares its operator type with dissolutionGroup, which sends an LYTZGroup holding only a
        // group id instead of a caller-built bean.
        return createAndDeleteGroupSubscribeOn(Schedulers.io(), group);
    }


    /**
     * 删除群成员
     */
    protected final LYTZGroupManager deleteMembers(LYTUGroup gp) {
        return deleteMemberSubscribeOn(Schedulers.io(), gp);
    }


    /**
     * 根据群邀请通知id删除群邀请通知
     */
    protected final LYTZGroupManager deleteNotification(String notificationId) {
        // Only the notification id is set on the new bean; every other field keeps its default.
        LYTNotification lytNotification = new LYTNotification();
        lytNotification.setNotificationId(notificationId);
        return addAndDelNotificationSubscribeOn(Schedulers.io(), lytNotification);
    }

    /**
     * 解散群组
     */
    protected final LYTZGroupManager dissolutionGroup(String groupId) {
        // Only the group id is set; this bean goes to the same operator type that createGroup
        // uses.
        LYTZGroup lytzGroup = new LYTZGroup();
        lytzGroup.setGroupId(groupId);
        return createAndDeleteGroupSubscribeOn(Schedulers.io(), lytzGroup);
    }


    public LYTGroupInfo getGroupInfo(String groupId) {
        // Synchronous lookup on the calling thread, with no scheduler or operator involved; the
        // result is whatever the subject returns.
        return subject.getGroupInfo(groupId);
    }

    /**
     * 查询群组通知消息
     */
    protected final LYTZGroupManager getGroupNotifications(String groupId) {
        // The group id goes into targetId and the current user id into userId, so the query is
        // scoped to this user within that group.
        LYTMNotifications lytmNotifications = new LYTMNotifications();
        lytmNotifications.setTargetId(groupId);
        lytmNotifications.setUserId(getUserId());
        return queryNotificationSubscribeOn(Schedulers.io(), lytmNotifications);
    }


    /**
     * 根据群邀请通知id查询通知信息
     */
    protected final LYTZGroupManager getNotificationFromNotificationId(String notificationId) {
        // Uses the same query operator as getGroupNotifications, but with an LYTNotification
        // carrying only an id instead of an LYTMNotifications.
        LYTNotification lytNotification = new LYTNotification();
        lytNotification.setNotificationId(notificationId);
        return queryNotificationSubscribeOn(Schedulers.io(), lytNotification);
    }


    /**
     * 获取当前的观察者。
     */
    public LYTConversationSubject getSubject() {
        return subject;
    }


    /**
     * 退群
     */
    protected final LYTZGroupManager groupExit(LYTBaseBean group) {
        // Exit and ownership transfer share ExitAndOwnerGroupSubscribeOn; the caller's bean is
        // passed through unchanged.
        return exitAndOwnerGroupSubscribeOn(Schedulers.io(), group);
    }

    /**
     * 群组列表
     */
    protected final LYTZGroupManager groupList() {
        // Only the user id is set, so the request names the user and no particular group.
        LYTBaseGroup lytBaseGroup = new LYTBaseGroup();
        lytBaseGroup.setUserId(getUserId());
        return queryGroupSubscribeOn(Schedulers.io(), lytBaseGroup);
    }

    /**
     * 获取本地群成员数据，使用此方法时，请确保本地存在群成员数据，
     * 若不存在本地数据，请使用  {@link #groupMembers(String)} 或者
     * {@link #listener(LYTGroupMembersListCallback)} 进行拉取数据。获取本地数据后，数据发生改变，
     * 该接口并不会通知数据变化，此时，请重新再调一次接口，或者调用{@link #groupMembers(String)} 接口重新拉取数据
     */

    public LYTZGroupManager groupLocalMembers(String groupId) {
        // Builds the same bean as groupMembers but hands it to QueryLocalGroupSubscribeOn instead
        // of QueryGroupSubscribeOn.
        LYTMBGroup lytmbGroup = new LYTMBGroup();
        lytmbGroup.setUserId(getUserId());
        lytmbGroup.setGroupId(groupId);
        return queryLocalGroupSubscribeOn(Schedulers.io(), lytmbGroup);
    }

    /**
     * 群成员列表
     */
    protected final LYTZGroupManager groupMembers(String groupId) {
        // Shares QueryGroupSubscribeOn with groupList; here the bean is an LYTMBGroup that also
        // carries the group id.
        LYTMBGroup lytmbGroup = new LYTMBGroup();
        lytmbGroup.setUserId(getUserId());
        lytmbGroup.setGroupId(groupId);
        return queryGroupSubscribeOn(Schedulers.io(), lytmbGroup);
    }

    /**
     * 群主转让
     */
    protected final LYTZGroupManager groupOwner(LYTBaseBean owner) {
        // Hands the caller's bean, unchanged, to the same operator type as groupExit.
        return exitAndOwnerGroupSubscribeOn(Schedulers.io(), owner);
    }


    private final <T> void subscribe(LYTListener<T> subscriber) {
        // Fails fast on a null listener, before LYTPlugins.onSubscribe or subscribeActual are
        // reached.
        ObjectHelper.requireNonNull(subscriber, "s is null");
        try {
            // The listener first passes through LYTPlugins.onSubscribe, and subscribeActual
            // receives whatever that call returns.
            subscribeActual(LYTPlugins.onSubscribe(subscriber));
        } catch (NullPointerException e) { // NOPMD
            // A NullPointerException is rethrown as is, so the null check above and nulls raised
            // inside subscribeActual reach the caller unchanged.
            throw e;
        } catch (Throwable e) {
            // can't call onError because no way to know if a Subscription has been set or not
            // can't call onSubscribe because the call might have set a Subscription already
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }

    private final LYTZGroupManager addAndDelNotificationSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        // Only the scheduler is null-checked; the bean and subject go to the operator constructor
        // unchecked, the same as in each factory below.
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new AddAndDelNotificationSubscribeOn(scheduler, lytBaseBean, subject));
    }

    private final LYTZGroupManager addMemberSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new AddMemberSubscribeOn(scheduler, lytBaseBean, subject));
    }

    private final LYTZGroupManager createAndDeleteGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new CreateAndDeleteGroupSubscribeOn(scheduler, lytBaseBean, subject));
    }

    private final LYTZGroupManager deleteMemberSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new DeleteMemberSubscribeOn(scheduler, lytBaseBean, subject));
    }

    private final LYTZGroupManager exitAndOwnerGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new ExitAndOwnerGroupSubscribeOn(scheduler, lytBaseBean, subject));
    }

    private final LYTZGroupManager queryGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new QueryGroupSubscribeOn(scheduler, lytBaseBean, subject));
    }

    private LYTZGroupManager queryLocalGroupSubscribeOn(Scheduler scheduler, LYTMBGroup lytmbGroup) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new QueryLocalGroupSubscribeOn(scheduler, lytmbGroup, subject));
    }

    private final LYTZGroupManager queryLocalSubscribeOn(Scheduler scheduler) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        LYTLGroup lytlGroup = new LYTLGroup();
        // The LYTLGroup is new and empty, with no user id or group id set, and it is sent to the
        // same QueryGroupSubscribeOn that groupList and groupMembers use.
        return LYTPlugins.onAssembly(new QueryGroupSubscribeOn(scheduler, lytlGroup, subject));
    }

    private final LYTZGroupManager queryLocalSubscribeOn2(Scheduler scheduler) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        LYTLGroup lytlGroup = new LYTLGroup();
        // Builds exactly the same request as queryLocalSubscribeOn: a fresh, empty LYTLGroup sent
        // to QueryGroupSubscribeOn.
        return LYTPlugins.onAssembly(new QueryGroupSubscribeOn(scheduler, lytlGroup, subject));
    }

    private final LYTZGroupManager queryNotificationSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new QueryNotificationSubscribeOn(scheduler, lytBaseBean, subject));
    }

    private LYTZGroupManager selfManagedGroupSubscribeOn(Scheduler scheduler, int listType) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        // No request bean is built; the operator gets only the subject and listType, which is 1
        // from myGroups and 0 from selfManagedGroup.
        return LYTPlugins.onAssembly(new SelfManagedGroupSubscribeOn(scheduler, subject, listType));
    }


    private final LYTZGroupManager updateGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        ObjectHelper.requireNonNull(scheduler, "scheduler");
        return LYTPlugins.onAssembly(new UpdateGroupSubscribeOn(scheduler, lytBaseBean, subject));
    }


    @Override
    public final void listener(LYTCreateGroupCallback<LYTGroupInfo> callBack) {
        // Every listener overload ends in subListener, so the callback type only selects the
        // overload and does not change the path taken here.
        subListener(callBack);
    }

    @Override
    public final void listener(LYTGroupListCallback<List<LYTGroupInfo>> callBack) {
        subListener(callBack);
    }

    @Override
    public final void listener(LYTGroupMembersListCallback<List<LYTGroupMemberInfo>> callBack) {
        subListener(callBack);
    }

    @Override
    public final void listener(LYTResponseListener callBack) {
        subListener(callBack);
    }

    @Override
    public final void listener(LYTLocalGroupListCallback<List<LYTConversation>> callBack) {
        subListener(callBack);
    }

    public final void listener(LYTNotificationCallback<String> callBack) {
        subListener(callBack);
    }

    public final void listener(LYTQueryNotificationByNoticeIdCallback<LYTZNotificationBody> callBack) {
        subListener(callBack);
    }

    public final void listener(LYTQueryNotificationCallback<List<LYTZNotificationBody>> callBack) {
        subListener(callBack);
    }

    @Override
    public final void subListener(LYTListener subscriber) {
        // The raw LYTListener is handed to the generic subscribe, which adds the null check and
        // exception wrapping.
        subscribe(subscriber);
    }

    protected final LYTZGroupManager localConversation() {
        // Returns an operator built from an empty LYTLGroup on the IO scheduler; a listener still
        // has to be attached to the result.
        return queryLocalSubscribeOn2(Schedulers.io());
    }

    public List<LYTGroupInfo> localSyConversation() {
        // The task runs wherever LYTClient.get().submit schedules it, while the calling thread
        // waits for it in submit.get() below.
        Future submit = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return subject.localAllGroupList();
            }
        });
        // Stays null when the subject returns null, when the wait is interrupted, or when the task
        // throws.
        List<LYTGroupInfo> groupInfo = null;
        try {
            Object o = submit.get();
            if (o != null) {
                // Unchecked cast: the list type is not checked here, so a wrong element type fails
                // later, where the elements are read.
                groupInfo = (List<LYTGroupInfo>) o;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag cleared by the interrupted get(), so code further up the
            // calling thread can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    /**
     * Empty here, so a listener attached to the manager itself passes the checks in subscribe and
     * then does nothing.
     */
    public void subscribeActual(LYTListener subscriber) {

    }

    /**
     * 修改群组设置
     */
    protected final LYTZGroupManager modifyGroupSet(LYTBaseBean setGroup) {
        // Uses the same UpdateGroupSubscribeOn operator and IO scheduler as updateGroup, with the
        // caller's bean passed through.
        return updateGroupSubscribeOn(Schedulers.io(), setGroup);
    }


    /**
     * 修改通知状态
     */
    protected final LYTZGroupManager modifyNotificationState(LYTBaseBean notificationUpdateState) {
        // Uses the same notification operator as addnotifications and deleteNotification; only the
        // bean passed in differs.
        return addAndDelNotificationSubscribeOn(Schedulers.io(), notificationUpdateState);
    }


    /**
     * No user or group id is gathered here; the request consists only of the subject and a
     * listType flag.
     */
    public LYTZGroupManager myGroups() {
        // Passes 1 as listType; selfManagedGroup passes 0.
        return selfManagedGroupSubscribeOn(Schedulers.io(), 1);
    }

    public LYTZGroupManager selfManagedGroup() {
        return selfManagedGroupSubscribeOn(Schedulers.io(), 0);
    }


    protected final LYTZGroupManager updateGroup(LYTBaseBean group) {
        // Same path as modifyGroupSet: the caller's bean goes unchanged into
        // UpdateGroupSubscribeOn on the IO scheduler.
        return updateGroupSubscribeOn(Schedulers.io(), group);
    }

}
