/*
 * Runs one of three group notice requests, chosen by the concrete type of the bean given at
 * construction: adding a notice (uploading any attached files first), deleting one by id, or
 * changing notice state. subscribeActual keeps the subscriber in one of two listener fields and
 * schedules the matching Runnable on a worker from the injected Scheduler. The Runnables and their
 * network callbacks later read those fields to report progress, errors and success. Adding reports
 * mainly through LYTNotificationCallback, while deleting and modifying report only through
 * LYTResponseListener, so the listener type passed in decides which results a caller sees.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import android.text.TextUtils;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.group.LYTANotifications;
import com.belritor.lyt.chat.bean.group.LYTMNotifications;
import com.belritor.lyt.chat.bean.group.LYTNotification;
import com.belritor.lyt.chat.bean.group.LYTNotificationAttach;
import com.belritor.lyt.chat.bean.group.LYTNotificationInfo;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTFileManager;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.callback.LYTNotificationCallback;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.manager.util.LYTGsonUtil;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.util.ArrayList;
import java.util.List;

/**
 * 增加或删除公告消息
 * 公告消息
 */

public class AddAndDelNotificationSubscribeOn extends LYTZGroupManager {

    /**
     * Request payload whose runtime type picks the operation in subscribeActual; for adds it is
     * also updated in place with the uploaded attachment JSON before it is sent.
     */
    private final LYTBaseBean lytBaseBean;
    private final Scheduler scheduler;
    /**
     * Set in subscribeActual when the subscriber is a LYTResponseListener; the network callbacks
     * read it later and null-check it, because only one of the two listener fields is filled per
     * subscription.
     */
    private LYTResponseListener lytResponseListener;
    /**
     * Filled instead of lytResponseListener when the subscriber is a LYTNotificationCallback; it
     * receives upload progress and upload errors as well as the add result.
     */
    private LYTNotificationCallback lytNotificationCallback;
    private LYTValueCallBack lytValueCallBack;

    public AddAndDelNotificationSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean, LYTConversationSubject lytConversationSubject) {
        super(lytConversationSubject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }


    @Override
    public void subscribeActual(final LYTListener observers) {
        // A fresh worker per subscription; the chosen Runnable runs on it rather than on the
        // caller's thread.
        Scheduler.Worker worker = scheduler.createWorker();
        // The checks are exclusive, so a given subscription sets at most one of the two listener
        // fields.
        if (observers instanceof LYTResponseListener) {
            this.lytResponseListener = (LYTResponseListener) observers;
        } else if (observers instanceof LYTNotificationCallback) {
            this.lytNotificationCallback = (LYTNotificationCallback) observers;
        }
        // A bean of none of these three types schedules nothing and never calls back.
        if (lytBaseBean instanceof LYTANotifications) { //添加公告消息
            worker.schedule(new AddNotificationSubscriber());
        } else if (lytBaseBean instanceof LYTNotification) {  //删除公告消息
            worker.schedule(new DeleteNotificationSubscriber());
        } else if (lytBaseBean instanceof LYTMNotifications) {  //修改公告状态
            worker.schedule(new ModifyNotificationSubscriber());
        }
    }

    /**
     * Sends the add request with lytBaseBean as it stands, so uploaded attachment URLs must
     * already be written into it. Transport failure goes to lytResponseListener and
     * lytNotificationCallback, while the parsed reply goes to lytNotificationCallback.
     */
    private void addNotifications() {
        //开始添加或者更新公告消息
        LYTPlugins.getApi().addnotifications(lytBaseBean).enqueue(new APICallBack<String>() {
            @Override
            public void doFailureCallback(int errorCode, Headers headers, String s, Throwable throwable) {
                if (lytResponseListener != null) {
                    lytResponseListener.onError(throwable);
                }
                if (lytNotificationCallback != null) {
                    lytNotificationCallback.onError(throwable);
                }
            }

            @Override
            public void doSuccessCallback(Headers headers, String s) {
                LYTHttpPlugins.serializationObjects2(s, LYTNotificationInfo.class, new LYTHttpPlugins.OnResponseListener<LYTNotificationInfo>() {
                    @Override
                    public void onResponseSuccess(LYTNotificationInfo lytNotificationInfo) {
                        // The attach field is read as a JSON array of attachments; a parse failure
                        // only prints the stack trace and the success callback still fires.
                        if (!TextUtils.isEmpty(lytNotificationInfo.getAttach())){
                            try {
                                lytNotificationInfo.setNotificationAttach(LYTGsonUtil.jsonToArrayList(lytNotificationInfo.getAttach(),LYTNotificationAttach.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The success callback carries no data, and a LYTResponseListener
                        // subscriber is not told about success on this path.
                        if (lytNotificationCallback!=null){
                            lytNotificationCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onResponseError(Throwable ex) {
                        if (lytNotificationCallback!=null){
                            lytNotificationCallback.onError(ex);
                        }
                    }
                });
            }
        });
    }

   /**
    * Uploads every local attachment before sending the add request, so the request goes out with
    * server download URLs instead of local paths.
    */
   private class AddNotificationSubscriber implements Runnable {
        @Override
        public void run() {

                // The cast holds because subscribeActual schedules this Runnable only for an
                // LYTANotifications bean.
                final LYTANotifications lytANotifications = (LYTANotifications) lytBaseBean;
                //公告消息带有文件
                if (lytANotifications.getLytNotificationAttaches() != null && lytANotifications.getLytNotificationAttaches().size() != 0) {
                    final List<LYTNotificationAttach> lytNotificationAttaches = lytANotifications.getLytNotificationAttaches();
                    // Collects finished uploads across the per-file callbacks; the request is sent
                    // once its size matches the attachment count.
                    final List<String> downloadUrlList = new ArrayList<>();
                    for (LYTNotificationAttach lytNotificationAttach : lytNotificationAttaches) {
                        // Each attachment starts its own upload from its local path, and every
                        // upload shares the listener logic below.
                        LYTClient.get().getFileManager().onUploadIcon(lytNotificationAttach.getLocalURL()).listener(new LYTFileManager.LYTPicListener() {
                            @Override
                            public void onRequestProgress(String url, long progress, long total) {
                                if (lytNotificationCallback!=null){
                                    lytNotificationCallback.onRequestProgress(url,progress,total);
                                }
                            }

                            @Override
                            public void onUploadError(String url, Throwable e) {
                                if (lytNotificationCallback!=null){
                                    lytNotificationCallback.onRequestError(url,e);
                                }
                            }

                            @Override
                            public void onUploadSuccess(String url, String uploadUrl) {
                                //找到对应上传的文件
                                for (LYTNotificationAttach lytAttaches : lytNotificationAttaches) {
                                    if (lytAttaches.getLocalURL().equals(url)) {
                                        lytAttaches.setDownloadURL(uploadUrl);
                                        downloadUrlList.add(uploadUrl);
                                    }
                                }
                                // Example: with three attachments the first two successes only
                                // record their URLs, and the third brings downloadUrlList to
                                // three, which triggers the request.
                                if (downloadUrlList.size() == lytNotificationAttaches.size()) {
                                    try {
                                        // The serialized list, now carrying download URLs, becomes
                                        // the bean's attach field that addNotifications sends; a
                                        // serialization failure is printed and the request is
                                        // still sent.
                                        lytANotifications.setAttach(LYTGsonUtil.toJsonString(lytNotificationAttaches));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    addNotifications();
                                }
                            }
                        });
                    }

                } else {
                    // A null or empty attachment list skips uploading and sends the notice at
                    // once.
                    addNotifications();
                }
        }
    }

    /**
     * Deletes a notice and reports only to lytResponseListener, so a LYTNotificationCallback
     * subscriber gets no result on this path.
     */
    private class DeleteNotificationSubscriber implements Runnable {
        @Override
        public void run() {
                LYTNotification lytNotification = (LYTNotification)lytBaseBean;
                // Only the notification id from the bean is sent, not the whole bean.
                LYTPlugins.getApi().deleteNotification(lytNotification.getNotificationId()).enqueue(new APICallBack<String>() {

                    @Override
                    public void doFailureCallback(int errorCode, Headers headers, String s, Throwable throwable) {
                        if (lytResponseListener != null) {
                            lytResponseListener.onError(throwable);
                        }
                    }

                    @Override
                    public void doSuccessCallback(Headers headers, String s) {
                        // The reply is parsed as LYTResultInfo only to choose between onSuccess
                        // and onError; its fields are not read.
                        LYTHttpPlugins.serializationObjects2(s, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                            @Override
                            public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                                if (lytResponseListener != null) {
                                    lytResponseListener.onSuccess();
                                }
                            }

                            @Override
                            public void onResponseError(Throwable ex) {
                                if (lytResponseListener != null) {
                                    lytResponseListener.onError(ex);
                                }
                            }
                        });
                    }
                });
            }
    }

    /**
     * Sends the whole LYTMNotifications bean to change notice state and, like deletion, reports
     * only to lytResponseListener.
     */
    private class ModifyNotificationSubscriber implements Runnable {
        @Override
        public void run() {
              LYTPlugins.getApi().modifyNotificationState(lytBaseBean).enqueue(new APICallBack<String>() {
                    @Override
                    public void doFailureCallback(int errorCode, Headers headers, String s, Throwable throwable) {
                        if (lytResponseListener != null) {
                            lytResponseListener.onError(throwable);
                        }
                    }

                    @Override
                    public void doSuccessCallback(Headers headers, String s) {
                        LYTHttpPlugins.serializationObjects2(s, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                            @Override
                            public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                                if (lytResponseListener != null) {
                                    lytResponseListener.onSuccess();
                                }
                            }

                            @Override
                            public void onResponseError(Throwable ex) {
                                if (lytResponseListener != null) {
                                    lytResponseListener.onError(ex);
                                }
                            }
                        });
                    }
                });
            }

    }

}
