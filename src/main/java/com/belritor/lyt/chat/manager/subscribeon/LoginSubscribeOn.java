/*
 * Logs a user in through a chain of blocking calls on one scheduler worker. The chain creates the
 * per-user conversation table, fetches a token and stores it with the user id, then fetches and
 * stores the MQTT configuration and starts the MQTT connection. Login outcomes reach the
 * LYTLoginListener as SchedulerRunnable posts to the shared handler. MQTT connection errors are
 * the exception: they are forwarded directly. Once MQTT connects, lytClientConnectionListener
 * syncs chat rooms, groups or both according to the configured function. groupIds is the state it
 * shares with getChatGroup's callback to decide which groups get an offline-message request.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import android.text.TextUtils;
import android.util.Log;

import com.belritor.lyt.chat.LYTClient;
import retrofit2.Response;
import com.belritor.lyt.chat.bean.LYTMQTTInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTChatRoom;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.db.LYTConversationDao;
import com.belritor.lyt.chat.exception.ConnectionResult;
import com.belritor.lyt.chat.exception.LYTError;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTBaseManager;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZUserManager;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomListCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupListCallback;
import com.belritor.lyt.chat.manager.listener.LYTClientConnectionListener;
import com.belritor.lyt.chat.manager.listener.LYTLoginListener;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginSubscribeOn extends LYTZUserManager {
    private static final String TAG = LoginSubscribeOn.class.getSimpleName();

    private final Scheduler scheduler;
    private final String userId;
    private LYTLoginListener loginListener;
    private LYTConversationDao lytConversationDao;

    public LoginSubscribeOn(Scheduler scheduler, String userId) {
        this.scheduler = scheduler;
        this.userId = userId;
        this.lytConversationDao = new LYTConversationDao();
    }

    /**
     * Used for an IOException from either blocking request. It posts a login error with the fixed
     * code 9000 rather than an HTTP status.
     */
    private void error() {
        handler.post(new SchedulerRunnable(true, new ConnectionResult(9000)));
    }

    @Override
    public void subscribeActual(LYTListener listener) {
        Scheduler.Worker worker = scheduler.createWorker();
        // Login starts only for a LYTLoginListener, so loginListener is set before any runnable
        // from this instance uses it.
        if (listener instanceof LYTLoginListener) {
            loginListener = (LYTLoginListener) listener;
            worker.schedule(new LoginOnSubscriber());
        }
    }

    /**
     * Carries one login outcome to the handler's thread. isError selects onLoginError with
     * connectionResult; otherwise onLoginSuccess runs, and connectionResult is null.
     */
    class SchedulerRunnable implements Runnable {
        private final boolean isError;
        private final ConnectionResult connectionResult;

        public SchedulerRunnable(boolean isError, ConnectionResult connectionResult) {
            this.isError = isError;
            this.connectionResult = connectionResult;
        }

        @Override
        public void run() {
            if (isError) {
                loginListener.onLoginError(connectionResult);
            } else {
                loginListener.onLoginSuccess();
            }
        }
    }


    private class LoginOnSubscriber implements Runnable {
        @Override
        public void run() {
            try {
                // The table name is the app key followed by the user id, so each user under an app
                // key gets a separate table.
                lytConversationDao.createTable(LYTPlugins.getChatConfigPrivate().getAppkey() + userId);

                // execute blocks this worker until the token reply arrives. userId and the value 3
                // are passed to getToken as given.
                Response<String> response = LYTPlugins.getApi().getToken(userId, 3).execute();
                if (response.isSuccessful()) {
                    LYTHttpPlugins.serializationObjects2(response.body(), String.class, new LYTHttpPlugins.OnResponseListener<String>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            // Only LYTError parse failures reach the listener, posted to the
                            // handler like the other outcomes. Any other parse failure ends login
                            // silently.
                            if(throwable instanceof LYTError) {
                                LYTError e = (LYTError) throwable;
                                LYTBaseManager.handler.post(new SchedulerRunnable(true, new ConnectionResult(e.getErrorCode())));
                            }
                        }

                        @Override
                        public void onResponseSuccess(String body) {
                            // A null or empty token ends login here with no callback posted. A
                            // non-empty one is stored with the user id before getMqttConfig runs
                            // synchronously on the same worker.
                            if (!TextUtils.isEmpty(body)) {
                                Log.e("SchedulerRunnable", ">>response.body() received");
                                LYTPlugins.getChatConfigPrivate().setToken(body);
                                LYTPlugins.getChatConfigPrivate().setUserId(userId);
                                getMqttConfig(body);
                            }
                        }
                    });
                } else {
                    // Non-2xx replies report the HTTP status code; for example, a 401 reaches
                    // onLoginError as ConnectionResult(401).
                    LYTBaseManager.handler.post(new SchedulerRunnable(true, new ConnectionResult(response.code())));
                }
            }catch (IOException e) {
                error();
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the login worker, reached from the token success path. It blocks on mqttConfig(1)
     * and posts success only after the MQTT info is stored and the connection listener is
     * attached.
     */
    public void getMqttConfig(final String token) {

        try {
            Response<String> response = LYTPlugins.getApi().mqttConfig(1).execute();
            if(response.isSuccessful()) {
                Log.e(TAG, "mqtt config received");
                LYTHttpPlugins.serializationObjects2(response.body(), LYTMQTTInfo.class, new LYTHttpPlugins.OnResponseListener<LYTMQTTInfo>() {
                    @Override
                    public void onResponseError(Throwable throwable) {
                        if(throwable instanceof LYTError) {
                            LYTError e = (LYTError) throwable;
                            LYTBaseManager.handler.post(new SchedulerRunnable(true, new ConnectionResult(e.getErrorCode())));
                        }
                    }

                    @Override
                    public void onResponseSuccess(LYTMQTTInfo body) {
                        // A null config posts nothing, so login ends without either callback.
                        if(body != null) {
                            LYTPlugins.getChatConfigPrivate().setLYTMQTTInfo(body);
                            LYTPlugins.getClient().getMQTTManager().onMqttConnect().setClientConnectionListener(lytClientConnectionListener);
                            if(loginListener != null) {
                                LYTBaseManager.handler.post(new SchedulerRunnable(false, null));
                            }
                        }
                    }
                });
            } else {
                LYTBaseManager.handler.post(new SchedulerRunnable(true, new ConnectionResult(response.code())));
            }
        } catch (IOException e) {
            error();
            e.printStackTrace();
        }
    }

    /**
     * Shared between the connection listener and getChatGroup's callback. It holds local group
     * ids, possibly the literal "-1", until the server group list arrives and is merged in.
     */
    private List<String> groupIds = new ArrayList<>();

    LYTClientConnectionListener lytClientConnectionListener = new LYTClientConnectionListener() {
        @Override
        public void onLYTClientConnectionError(Throwable throwable) {
            // Called directly rather than through handler, so it runs on whichever thread reports
            // the MQTT error.
            loginListener.onMQConnectionError(throwable);
            Log.e("getMqttConfig", "MQTT 连接错误"+throwable.toString());
        }

        @Override
        public void onLYTClientConnectionSuccess() {
            Log.e("getMqttConfig", "MQTT 连接成功");
            int function = LYTPlugins.getChatConfigPrivate().getFunction();
            if (!TextUtils.isEmpty(LYTPlugins.getChatConfigPrivate().getToken())) {
                LYTPlugins.getClient().getMQTTManager().subscribeTokenTopic(LYTPlugins.getChatConfigPrivate().getToken());
                LYTPlugins.getClient().getMQTTManager().postDelayed();
            }
            // Function 1 syncs chat rooms. Function 2 syncs groups after first requesting offline
            // messages for local groups. Function 3 does both, starting from an empty groupIds.
            // Any other value skips syncing.
            switch (function) {
                case 1:
                    getChatRoom();
                    break;
                case 2:
                    // Cleared first so that ids left from an earlier call of this listener are not
                    // sent again.
                    groupIds.clear();
                    groupIds.add("-1");
                    List<LYTGroupInfo> lytGroupInfoList = getLocalGroup();
                    if (lytGroupInfoList != null && lytGroupInfoList.size() > 0)
                        for (LYTGroupInfo item : lytGroupInfoList) {
                            groupIds.add(item.getGroupId());
                        }
                    // Offline messages are requested for "-1" plus every local group before the
                    // server list is fetched.
                    LYTClient.get().getChatManager().sendOfflineMessage(groupIds);
                    getChatGroup();
                    break;
                case 3:
                    getChatRoom();
                    // With groupIds empty, getChatGroup adds every server group and requests
                    // offline messages for all of them.
                    groupIds.clear();
                    getChatGroup();
                    break;
                default:
                    break;
            }
        }
    };

    private void getChatGroup() {
        LYTPlugins.getClient().getGroupManager().groupList().listener(new LYTGroupListCallback<List<LYTGroupInfo>>() {
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onSuccess(List<LYTGroupInfo> groups) {
                // A null or empty server list leaves groupIds as it is and sends nothing; onError
                // above likewise does nothing.
                if (groups != null && groups.size() > 0) {
                    if (groupIds.contains("-1")) {
                        groupIds.remove("-1");
                    }
                    // Toggle merge: an id in both lists is removed, a server-only id is added, and
                    // local-only ids stay. Example: local [A, B] and server [B, C] start as [-1,
                    // A, B], drop -1 to give [A, B], remove B to give [A], then add C to give [A,
                    // C]. Offline messages are then requested for A and C.
                    for (LYTGroupInfo item : groups) {
                        if (groupIds.contains(item.getGroupId())) {
                            groupIds.remove(item.getGroupId());
                        } else {
                            groupIds.add(item.getGroupId());
                        }
                    }
                    if (groupIds.size() > 0) {
                        LYTClient.get().getChatManager().sendOfflineMessage(groupIds);
                    }
                }
            }
        });
    }

    private void getChatRoom() {
        LYTClient.get().getChatRoomManager().queryIndividChatRoom().listener(new LYTChatRoomListCallback<List<LYTChatRoom>>() {
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onSuccess(List<LYTChatRoom> rooms) {
            }
        });
    }

    private List<LYTGroupInfo> getLocalGroup() {
        // Local group list that seeds groupIds for function 2; the caller tolerates a null or
        // empty result.
        return LYTPlugins.getClient().getGroupManager().localSyConversation();
    }
}
