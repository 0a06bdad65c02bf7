/*
 * Sends a group-info update or a group-settings change to the server on a scheduler worker. On
 * success it mirrors the change into the conversation subject before it notifies the listener.
 * subscribeActual keeps the observer only if it is a response listener, then schedules a runnable
 * chosen by the bean's runtime type. The settings runnable calls modifyGroupSet directly. The info
 * runnable first uploads a non-empty group picture through the file manager, puts the returned url
 * in place of the picture or clears it, and then re-enters itself to send the update. Every
 * listener call is null-checked, so an observer of another type still triggers the request and the
 * subject update.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import android.text.TextUtils;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.group.LYTSGroup;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTFileManager;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

public class UpdateGroupSubscribeOn extends LYTZGroupManager {
    private final Scheduler scheduler;
    private final LYTBaseBean lytBaseBean;
    /**
     * Stays null unless the observer is a LYTResponseListener, which is why every callback checks
     * it first.
     */
    private LYTResponseListener lytResponseListener;

    public UpdateGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean, LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    public void subscribeActual(LYTListener observer) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (observer instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) observer;
        }
        // A LYTUGroup edits group info and a LYTSGroup edits group settings; any other bean
        // schedules nothing.
        if (lytBaseBean instanceof LYTUGroup) {
            worker.schedule(new UpdateGroupSubsciber());
        } else if (lytBaseBean instanceof LYTSGroup) {
            worker.schedule(new SetGroupSubsciber());
        }
    }

    private class SetGroupSubsciber implements Runnable {
        @Override
        public void run() {
            // This runnable is scheduled only when the bean is a LYTSGroup, so the cast matches.
            LYTSGroup lytsGroup = (LYTSGroup) lytBaseBean;
            LYTPlugins.getApi().modifyGroupSet(lytsGroup)
                    .enqueue(new APICallBack<String>() {
                        @Override
                        public void doFailureCallback(int errorCode, Headers headers, String errorMessage, Throwable t) {
                            if (lytResponseListener != null)
                                lytResponseListener.onError(t);
                        }

                        @Override
                        public void doSuccessCallback(Headers headers, String body) {
                            LYTHttpPlugins.serializationObjects2(body, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                                @Override
                                public void onResponseError(Throwable e) {
                                    if (lytResponseListener != null)
                                        lytResponseListener.onError(e);
                                }

                                @Override
                                public void onResponseSuccess(LYTResultInfo lytBaseBeans) {
                                    // The local subject gets the new settings only after the
                                    // server accepted them and the body parsed; on either failure
                                    // path it stays unchanged.
                                    subject.modifyGroupSet(lytsGroup);
                                    if (lytResponseListener != null)
                                        lytResponseListener.onSuccess();
                                }
                            });
                        }
                    });
        }
    }

    private class UpdateGroupSubsciber implements Runnable {
        /**
         * Guards the re-entry from the upload callbacks. On the second pass the picture is still
         * non-empty after a successful upload, because it now holds the url, so without this flag
         * run() would upload that url again, and keep doing so.
         */
        private boolean uploadStarted;

        @Override
        public void run() {
            LYTUGroup lytuGroup = (LYTUGroup) lytBaseBean;
            // A local picture is uploaded first, and run() comes back once the upload ends: with
            // the returned url as the picture, or with no picture if the upload failed. Progress
            // is ignored.
            if (!TextUtils.isEmpty(lytuGroup.getGroupPicture()) && !uploadStarted) {
                uploadStarted = true;
                //Upload avatar
                LYTPlugins.getClient().getFileManager().onUploadIcon(lytuGroup.getGroupPicture())
                        .listener(new LYTFileManager.LYTPicListener() {
                            @Override
                            public void onRequestProgress(String url, long byteWritten, long contentLength) {
                            }

                            @Override
                            public void onUploadError(String path, Throwable e) {
                                // Clearing the picture means the following update is sent with no
                                // picture rather than with the local path.
                                lytuGroup.setGroupPicture(null);
                                run();
                            }

                            @Override
                            public void onUploadSuccess(String path, String url) {
                                lytuGroup.setGroupPicture(url);
                                run();
                            }
                        });
                // Returning here defers the API call to the re-entered run(), so only one update
                // request is sent. That second pass runs on whatever thread delivers the upload
                // callback.
                return;
            }
            // Reached on the first pass when there is no picture, or on the second pass after the
            // upload, when the bean may carry the uploaded url.
            LYTPlugins.getApi().updateGroup(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers headers, String errorMessage, Throwable t) {
                    if (lytResponseListener != null)
                        lytResponseListener.onError(t);
                }

                @Override
                public void doSuccessCallback(Headers headers, String body) {
                    LYTHttpPlugins.serializationObjects2(body, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable e) {
                            if (lytResponseListener != null)
                                lytResponseListener.onError(e);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytBaseBeans) {
                            // Mirrors the edited group, including any uploaded url, into the
                            // subject only after the server accepted it.
                            subject.updateGroupInfo(lytuGroup);
                            if (lytResponseListener != null)
                                lytResponseListener.onSuccess();
                        }
                    });
                }
            });
        }
    }
}
