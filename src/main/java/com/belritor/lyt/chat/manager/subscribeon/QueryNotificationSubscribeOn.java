/*
 * Runs group-notification queries against the HTTP API on a worker taken from the injected
 * scheduler, choosing the query by the runtime type of the bean given at construction.
 * subscribeActual stores the observer in a field and then schedules one of two Runnables. Each
 * Runnable enqueues an API call and parses the JSON string reply into LYTZNotificationBody objects
 * through LYTHttpPlugins. It then forwards the result or error to the stored LYTValueCallBack. The
 * observer must be stored before scheduling, because the Runnables and their nested callbacks read
 * the field later.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import android.text.TextUtils;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.group.LYTMNotifications;
import com.belritor.lyt.chat.bean.group.LYTNotification;
import com.belritor.lyt.chat.bean.group.LYTNotificationAttach;
import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.manager.util.LYTGsonUtil;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.util.List;

public class QueryNotificationSubscribeOn extends LYTZGroupManager {
    /**
     * A new Worker is created from it on each subscribeActual call, and the Runnables run on that
     * worker.
     */
    private final Scheduler scheduler;
    /**
     * Fixed at construction; its runtime type picks the query and it supplies the target id or
     * notification id.
     */
    private final LYTBaseBean lytBaseBean;
    private LYTResponseListener lytResponseListener;
    /**
     * Written in subscribeActual and read later from the network callbacks. It stays null for
     * other observer types, and then every outcome is dropped by the null checks below.
     */
    private LYTValueCallBack lytValueCallBack;

    /**
     * The subject goes to the group-manager superclass; the scheduler and bean are kept for
     * subscribeActual.
     */
    public QueryNotificationSubscribeOn(Scheduler scheduler, LYTBaseBean bean, LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = bean;
    }

    @Override
    public void subscribeActual(LYTListener observer) {
        Scheduler.Worker worker = scheduler.createWorker();
        // The LYTResponseListener test comes first, so an observer that implements both interfaces
        // lands only in lytResponseListener and leaves lytValueCallBack null.
        if (observer instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) observer;
        } else if (observer instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) observer;
        }
        // A LYTMNotifications bean lists a group's notifications and a LYTNotification bean
        // fetches one by id. Any other bean schedules nothing, and the observer is never called.
        if (lytBaseBean instanceof LYTMNotifications)
            worker.schedule(new QueryGroupNotificationsSubscriber());
        else if (lytBaseBean instanceof LYTNotification)
            worker.schedule(new QueryNotificationByIdSubscriber());

    }

    /**
     * 按通知ID查询单条通知
     */
    private class QueryNotificationByIdSubscriber implements Runnable {
        @Override
        public void run() {
            // The cast holds because subscribeActual creates this Runnable only after its
            // instanceof LYTNotification test.
            LYTNotification lytNotification = (LYTNotification) lytBaseBean;
            LYTPlugins.getApi().getNotificationFromNotificationId(lytNotification.getNotificationId())
                    .enqueue(new APICallBack<String>() {
                        @Override
                        public void doSuccessCallback(Headers headers, String response) {
                            // The reply string is parsed as a single LYTZNotificationBody, and
                            // both listener branches report to the same callback.
                            LYTHttpPlugins.serializationObjects2(response, LYTZNotificationBody.class, new LYTHttpPlugins.OnResponseListener<LYTZNotificationBody>() {
                                @Override
                                public void onResponseError(Throwable e) {
                                    if (lytValueCallBack != null)
                                        lytValueCallBack.onError(e);
                                }

                                @Override
                                public void onResponseSuccess(LYTZNotificationBody lytGroupNotifications) {
                                    // The attach field holds a JSON array string. When it is
                                    // non-null and non-empty, it is expanded into a list of
                                    // LYTNotificationAttach and stored on the body; otherwise
                                    // notificationAttach is left as parsed.
                                    if (!TextUtils.isEmpty(lytGroupNotifications.getAttach()))
                                        lytGroupNotifications.setNotificationAttach(LYTGsonUtil.jsonToArrayList(lytGroupNotifications.getAttach(), LYTNotificationAttach.class));
                                    if (lytValueCallBack != null)
                                        lytValueCallBack.onSuccess(lytGroupNotifications);
                                }
                            });
                        }

                        @Override
                        public void doFailureCallback(int responseCode, Headers headers, String response, Throwable t) {
                            // On a transport or HTTP failure only the Throwable is forwarded;
                            // responseCode and the response body are not passed on.
                            if (lytValueCallBack != null)
                                lytValueCallBack.onError(t);
                        }
                    });
        }
    }


    /**
     * 查询群通知列表
     */
    private class QueryGroupNotificationsSubscriber implements Runnable {
        @Override
        public void run() {
            LYTMNotifications lYTMNotifications = (LYTMNotifications) lytBaseBean;
            // The request carries only the bean's target id.
            LYTPlugins.getApi().getGroupNotifications(lYTMNotifications.getTargetId())
                    .enqueue(new APICallBack<String>() {
                        @Override
                        public void doSuccessCallback(Headers headers, String response) {
                            // The reply is parsed as an array. Unlike the single-notification
                            // query, no element's attach string is expanded here.
                            LYTHttpPlugins.serializationArray2(response, LYTZNotificationBody.class, new LYTHttpPlugins.OnResponseListener<List<LYTZNotificationBody>>() {
                                @Override
                                public void onResponseError(Throwable e) {
                                    if (lytValueCallBack != null)
                                        lytValueCallBack.onError(e);
                                }

                                @Override
                                public void onResponseSuccess(List<LYTZNotificationBody> lytGroupNotifications) {
                                    if (lytValueCallBack != null)
                                        lytValueCallBack.onSuccess(lytGroupNotifications);
                                }
                            });
                        }

                        @Override
                        public void doFailureCallback(int responseCode, Headers headers, String response, Throwable t) {
                            if (lytValueCallBack != null)
                                lytValueCallBack.onError(t);
                        }
                    });
        }
    }
}
