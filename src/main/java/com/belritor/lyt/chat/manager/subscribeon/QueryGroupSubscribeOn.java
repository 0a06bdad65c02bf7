/*
 * Runs three kinds of group query, chosen in subscribeActual by the request bean's type. The first
 * is a full group-list refresh from the server on its own thread. The second fetches a group's
 * members on a scheduler worker. The third reads the locally stored group list. The refresh and
 * the local read are linked through the static queryGroupThread: every refresh replaces it, and a
 * local read joins it before reading. That way the read starts only after a refresh started
 * earlier, by any instance, has returned from run(). A refresh saves each group's conversation and
 * info through the subject, subscribes to the group over MQTT and sets the user group flag.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import android.util.Log;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.group.LYTBaseGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.group.LYTLGroup;
import com.belritor.lyt.chat.bean.group.LYTMBGroup;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTBaseManager;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class QueryGroupSubscribeOn extends LYTZGroupManager {
    private final Scheduler scheduler;

    private final LYTBaseBean lytBaseBean;

    /**
     * Stays null unless the subscriber is a LYTValueCallBack, which is why every call on it is
     * null-checked.
     */
    private LYTValueCallBack lytValueCallBack;

    private QueryGroupSubscriber queryGroupSubscriber;

    /**
     * The latest refresh thread of any instance. The local-list query reads it to decide whether
     * there is a refresh thread to wait for.
     */
    private static volatile QueryGroupThread queryGroupThread;

    /**
     * Written only by subscribeActual on this instance.
     */
    private QueryLocalSubsciber queryLocalSubsciber;

    private boolean isFlag;

    public QueryGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean,
                                 LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    public void subscribeActual(LYTListener subscriber) {
        // Used only for the member and local-list paths; the refresh path starts its own Thread
        // instead.
        final Scheduler.Worker worker = scheduler.createWorker();

        if (subscriber instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) subscriber;
        }
        if (lytBaseBean instanceof LYTBaseGroup) {
            // Assigned before start(), so a local read that runs after this point finds this
            // thread and joins it.
            queryGroupThread = new QueryGroupThread();
            queryGroupThread.start();
        } else if (lytBaseBean instanceof LYTMBGroup) {
            //获取群成员列表
            worker.schedule(new QueryGroupMemberSubscriber());
        } else if (lytBaseBean instanceof LYTLGroup) {
            //查询所在群聊列表
            queryLocalSubsciber = new QueryLocalSubsciber();
            worker.schedule(queryLocalSubsciber);
        }
    }

    private class QueryGroupSubscriber implements Runnable {

        @Override
        public void run() {
            //查询群聊列表
            LYTPlugins.getApi().groupList().enqueue(new APICallBack<String>() {

                @Override
                public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                    if (lytValueCallBack != null) {
                        lytValueCallBack.onError(error);
                    }
                }

                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    LYTHttpPlugins.serializationArray2(response, LYTGroupInfo.class, new LYTHttpPlugins.OnResponseListener<List<LYTGroupInfo>>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            if (lytValueCallBack != null) {
                                lytValueCallBack.onError(throwable);
                            }
                        }

                        @Override
                        public void onResponseSuccess(List<LYTGroupInfo> o) {
                            // Reports once per group whose conversation and info both saved, each
                            // time with the whole list. For example, 3 groups all saved give 3
                            // onSuccess calls, and an empty list gives none.
                            for (LYTGroupInfo info : o) {
                                if (subject.saveGroupConversation(info.getGroupId())) {
                                    if (subject.saveGroupInfo(info)) {
                                        LYTPlugins.getClient().getMQTTManager().subscribeGroup(info.getGroupId());
                                        if (lytValueCallBack != null) {
                                            lytValueCallBack.onSuccess(o);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Its run() returns only once the reply has been handled, so joining it waits for the saves.
     */
    private class QueryGroupThread extends Thread {

        @Override
        public void run() {
            // A latch of one. It is released on network failure, or once the parser has returned
            // after a successful call, and run() blocks on it.
            final CountDownLatch handled = new CountDownLatch(1);
            //查询群聊列表
            LYTPlugins.getApi().groupList().enqueue(new APICallBack<String>() {

                @Override
                public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                    // Counted down before the error is reported, so a joiner can resume while
                    // onError is still running.
                    handled.countDown();
                    if (lytValueCallBack != null) {
                        lytValueCallBack.onError(error);
                    }
                }

                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    LYTHttpPlugins.serializationArray2(response, LYTGroupInfo.class, new LYTHttpPlugins.OnResponseListener<List<LYTGroupInfo>>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            if (lytValueCallBack != null) {
                                lytValueCallBack.onError(throwable);
                            }
                        }

                        @Override
                        public void onResponseSuccess(List<LYTGroupInfo> o) {
                            // The group info is saved only if the conversation save returned true.
                            // MQTT subscription and the flag follow only if both saves returned
                            // true.
                            for (LYTGroupInfo info : o) {
                                if (subject.saveGroupConversation(info.getGroupId())) {
                                    if (subject.saveGroupInfo(info)) {
                                        LYTPlugins.getClient().getMQTTManager().subscribeGroup(info.getGroupId());
                                        LYTPlugins.getChatConfigPrivate().setUserGroupFlag(true);
                                    }
                                }
                            }
                            // Called once with the full list, whether or not any group saved, and
                            // also when the list is empty.
                            if (lytValueCallBack != null) {
                                lytValueCallBack.onSuccess(o);
                            }
                        }
                    });
                    // Runs after serializationArray2 returns, whether parsing succeeded or not, so
                    // a parse error also releases the latch.
                    handled.countDown();
                }
            });
            try {
                // If this thread is interrupted, the trace is printed and run() returns without
                // waiting for the reply.
                handled.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private class QueryLocalSubsciber implements Runnable {

        @Override
        public void run() {
            // wait for a running group list refresh thread before reading local data
            if (queryGroupThread != null) {
                try {
                    Log.e("QueryLocalSubsciber", "暂停");
                    // Joining a thread that has already finished returns at once. If interrupted,
                    // the read goes ahead without waiting.
                    queryGroupThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The read runs on the worker thread. The result is posted to LYTBaseManager.handler,
            // so onSuccess runs on that handler's thread.
            final List groupLists = LYTPlugins.getClient().getConversationManager().localAllGroupList();
            LYTBaseManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (lytValueCallBack != null) {
                        lytValueCallBack.onSuccess(groupLists);
                    }

                }
            });

        }
    }

    private class QueryGroupMemberSubscriber implements Runnable {

        @Override
        public void run() {
            // The cast is unchecked; subscribeActual schedules this Runnable only for LYTMBGroup
            // beans.
            final LYTMBGroup lytmbGroup = (LYTMBGroup) lytBaseBean;
            LYTPlugins.getApi().groupMembers(lytmbGroup.getGroupId()).enqueue(new APICallBack<String>() {

                @Override
                public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                    if (lytValueCallBack != null) {
                        lytValueCallBack.onError(error);
                    }
                }

                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    LYTHttpPlugins.serializationArray2(response, LYTGroupMemberInfo.class, new LYTHttpPlugins.OnResponseListener<List<LYTGroupMemberInfo>>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            if (lytValueCallBack != null) {
                                lytValueCallBack.onError(throwable);
                            }
                        }

                        @Override
                        public void onResponseSuccess(List<LYTGroupMemberInfo> o) {
                            for (LYTGroupMemberInfo info : o) {
                                // Every member is stored under the requested group id before the
                                // callback is told, so a later local member query can find them.
                                subject.addMembersToGroup(info, lytmbGroup.getGroupId());
                            }

                            if (lytValueCallBack != null) {
                                if (lytBaseBean instanceof LYTMBGroup) {
                                    lytValueCallBack.onSuccess(o);
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
