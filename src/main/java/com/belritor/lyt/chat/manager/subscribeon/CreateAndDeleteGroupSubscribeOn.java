/*
 * Creates or dissolves a chat group on the server and mirrors the result into the local
 * conversation store held by the subject. subscribeActual keeps the caller's listener in one of
 * two fields, chosen by the listener's type. It then schedules a runnable on a Scheduler worker,
 * chosen by the bean's type: a LYTCGroup leads to creation, a LYTZGroup leads to dissolution, and
 * any other bean schedules nothing. Creation reports through the value callback and, when a local
 * icon path is set, uploads the icon first so its URL can go into the request. Dissolution reports
 * through the response listener and, once the server confirms, deletes the group's local
 * conversation records.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import android.text.TextUtils;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.group.LYTCGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTZGroup;
import com.belritor.lyt.chat.exception.LYTCError;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTBaseManager;
import com.belritor.lyt.chat.manager.LYTFileManager;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

/**
 * 创建和解散群组
 */
public class CreateAndDeleteGroupSubscribeOn extends LYTZGroupManager {

    /**
     * Source of the worker that runs whichever runnable subscribeActual picks.
     */
    private final Scheduler scheduler;
    /**
     * Request bean; its runtime type selects the operation, and the creation path sends this same
     * instance to the server after changing it.
     */
    private final LYTBaseBean lytBaseBean;

    private static final String TAG = CreateAndDeleteGroupSubscribeOn.class.getSimpleName();
    /**
     * Set only when the listener passed to subscribeActual is a LYTResponseListener; dissolution
     * reports through it.
     */
    private LYTResponseListener lytResponseListener;
    /**
     * Set only when the listener is a LYTValueCallBack; creation reports through it, with the
     * parsed group info on success.
     */
    private LYTValueCallBack lytValueCallBack;

    public CreateAndDeleteGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean, LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }


    /**
     * Stores the listener and then hands the work to a worker, so the network calls do not run on
     * the subscribing thread.
     */
    @Override
    public void subscribeActual(LYTListener lytListener) {
        Scheduler.Worker worker = scheduler.createWorker();
        // A listener of neither type leaves both fields unset.
        if (lytListener instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) lytListener;
        } else if (lytListener instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) lytListener;
        }

        // Beans of any other type schedule no work, so the listener is never called.
        if (lytBaseBean instanceof LYTCGroup) {
            worker.schedule(new CreateChatGroupSubscriber());
        } else if (lytBaseBean instanceof LYTZGroup) {
            worker.schedule(new DissolutionGroupSubscriber());
        }


    }


    /**
     * Checks the member list, adds the current user to it, optionally uploads the icon, and then
     * calls ceeateGroup; each path ends in exactly one creation request unless the member check
     * fails.
     */
    private class CreateChatGroupSubscriber implements Runnable {

        @Override
        public void run() {

            final LYTCGroup lytcGroup = (LYTCGroup) lytBaseBean;
            // A null or empty member list fails with error 5004 before any request is made, and
            // the error is posted through LYTBaseManager.handler.
            if (lytcGroup.getUserIds() == null || (lytcGroup.getUserIds() != null && lytcGroup.getUserIds().size() <= 0)) {
                LYTBaseManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lytValueCallBack.onError(new LYTCError(5004, "group memebers is null"));
                    }
                });
                return;
            } else {
                // The current user's id is appended to the caller's own list, so the creator is
                // sent as a member and later stored as one. For example, members [a, b] become [a,
                // b, me].
                lytcGroup.getUserIds().add(getUserId());
            }
            // With no local icon path, the group is created at once with whatever group picture
            // the bean already holds.
            if (lytcGroup.getLocalIocn() == null || TextUtils.isEmpty(lytcGroup.getLocalIocn())) {
                ceeateGroup(lytcGroup);
            } else {
                // Upload the local icon first; the group is created whether or not the upload succeeds
                LYTPlugins.getClient().getFileManager().onUploadIcon(lytcGroup.getLocalIocn()).listener(new LYTFileManager.LYTPicListener() {
                    @Override
                    public void onUploadError(String localPath, Throwable throwable) {
                        ceeateGroup(lytcGroup);

                    }

                    @Override
                    public void onUploadSuccess(String localPath, String url) {
                        // The URL is applied only when the callback's path matches this group's
                        // icon path. The creation request follows either way.
                        if (localPath.equals(lytcGroup.getLocalIocn())) {
                            lytcGroup.setGroupPicture(url);
                        }
                        ceeateGroup(lytcGroup);


                    }

                    @Override
                    public void onRequestProgress(String localPath, long current, long count) {

                    }
                });
            }


        }

        /**
         * Sends lytBaseBean, which is the same object as lytcGroup, so the appended member id and
         * any uploaded icon URL are part of the request.
         */
        private void ceeateGroup(final LYTCGroup lytcGroup) {
            LYTPlugins.getApi().createGroup(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers header, final String errorSource, final Throwable throwable) {

                    LYTBaseManager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lytValueCallBack.onError(throwable);
                        }
                    });

                }

                @Override
                public void doSuccessCallback(Headers header, final String response) {
                    // Parses the response body into LYTGroupInfo. A parse failure reaches the
                    // value callback directly, without going through the handler.
                    LYTHttpPlugins.serializationObjects2(response, LYTGroupInfo.class, new LYTHttpPlugins.OnResponseListener<LYTGroupInfo>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            lytValueCallBack.onError(throwable);
                        }

                        @Override
                        public void onResponseSuccess(final LYTGroupInfo lytGroupInfo) {

                            // Copies the local icon path from the request onto the returned info,
                            // so the saved record holds both the local path and the server data.
                            lytGroupInfo.setGroupLocalPicture(lytcGroup.getLocalIocn());

                            // Local state is written in this order: conversation, group info, then
                            // the members, which include the appended current user. Only after
                            // that is the group's MQTT topic subscribed and success posted with
                            // the parsed info.
                            subject.saveGroupConversation(lytGroupInfo.getGroupId());
                            subject.saveGroupInfo(lytGroupInfo);
                            subject.addMembersToGroup(lytcGroup.getUserIds(), lytGroupInfo.getGroupId());
                            LYTPlugins.getClient().getMQTTManager().subscribeGroup(lytGroupInfo.getGroupId());
                            LYTBaseManager.handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    lytValueCallBack.onSuccess(lytGroupInfo);
                                }
                            });
                        }
                    });


                }
            });
        }


    }


    /**
     * Dissolves the group identified by the bean, then removes its local conversation data.
     */
    private class DissolutionGroupSubscriber implements Runnable {

        @Override
        public void run() {
            final LYTZGroup lytzGroup = (LYTZGroup) lytBaseBean;
            // A null groupId fails with error 8002 without sending a request; this error is
            // delivered on the worker thread, not through the handler.
            if (lytzGroup.getGroupId() == null) {
                lytResponseListener.onError(new LYTCError(8002, "groupId is null"));
                return;
            }

            LYTPlugins.getApi().dissolveDiscussionGroup(lytzGroup.getGroupId()).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers header, final String errorSource, final Throwable throwable) {
                    if (lytResponseListener != null) {
                        lytResponseListener.onError(throwable);
                    }
                }

                @Override
                public void doSuccessCallback(Headers header, final String response) {

                    LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable throwable) {

                            if (lytResponseListener != null) {
                                lytResponseListener.onError(throwable);
                            }
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            // After the server confirms, both the group conversation record and
                            // the general conversation entry for the id are deleted, and the
                            // listener is told only after both.
                            subject.deleteGroupConversation(lytzGroup.getGroupId());
                            subject.deleteConversation(lytzGroup.getGroupId());

                            if (lytResponseListener != null) {
                                lytResponseListener.onSuccess();
                            }
                        }
                    });


                }
            });


        }
    }


}
