package com.belritor.lyt.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belritor.lyt.chat.api.modules.ApiModule;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.internal.Schedulers;
import com.belritor.lyt.chat.manager.callback.LYTChatMessageCallback;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomListCallback;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomMemberCallBack;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomMembersCallBack;
import com.belritor.lyt.chat.manager.callback.LYTCreateChatRoomCallBack;
import com.belritor.lyt.chat.manager.callback.LYTCreateGroupCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupListCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupMembersListCallback;
import com.belritor.lyt.chat.manager.callback.LYTLocalGroupListCallback;
import com.belritor.lyt.chat.manager.callback.LYTQueryNotificationByNoticeIdCallback;
import com.belritor.lyt.chat.manager.callback.LYTQueryNotificationCallback;
import com.belritor.lyt.chat.manager.listener.LYTClientConnectionListener;
import com.belritor.lyt.chat.manager.listener.LYTLoginListener;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * Runs LYTClient against the shared stand-in server: login as a caller does, wait for what the
 * SDK hands to other threads, and play a second user (a plain MQTT client) in the wire format.
 */
public final class ImTestSupport {
    public static final String APPKEY = "testapp";
    public static final String SECRET = "testsecret";
    public static final String COMPANY = "c01";

    private ImTestSupport() {
    }

    public static StubServer server() {
        StubServer server;
        try {
            server = StubServer.shared();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        server.apps.put(APPKEY, SECRET);
        return server;
    }

    /** Whether a client of the user has subscribed the topic {APPKEY}/{id}. */
    public static boolean subscribed(String userId, String id) {
        return server().isSubscribed(userId, APPKEY + "/" + id);
    }

    /** init (appkey form), setES(6) and login; returns once MQTT is up and the user topic subscribed. */
    public static void login(String userId) throws Exception {
        StubServer server = server();
        LYTClient client = LYTClient.get();
        client.init(RuntimeEnvironment.getApplication(), APPKEY, SECRET, COMPANY);
        client.setES(6);
        AtomicReference<Object> result = new AtomicReference<>();
        client.getUserManager().login(userId).listener(loginListener(result));
        await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("login failed", (Throwable) result.get());
        }
        await(() -> client.getMQTTManager().isConnected() && server.isSubscribed(userId, APPKEY + "/" + userId));
    }

    /**
     * Drops what an earlier init in this process left: LYTClient keeps the managers of its first
     * init until exit(), and those would still send through the earlier connection.
     */
    public static void reset() {
        LYTClient.get().exit();
    }

    /** reset() before each test and logout() after it, for a test class's {@code @Rule}. */
    public static ExternalResource session() {
        return new ExternalResource() {
            @Override
            protected void before() {
                reset();
            }

            @Override
            protected void after() {
                logout();
            }
        };
    }

    /**
     * Lets a running login end, closes MQTT and resets the client, so the next test starts from
     * init; what the closed connection still posts goes to a listener that does nothing.
     */
    public static void logout() {
        LYTClient client = LYTClient.get();
        if (client.getChatConfigPrivate() != null) {
            ThreadPoolExecutor io = (ThreadPoolExecutor) field(Schedulers.class, null, "IO_EXECUTOR");
            OkHttpClient http = (OkHttpClient) field(ApiModule.class, field(ApiModule.class, null, "INSTANCE"), "client");
            await(() -> io.getActiveCount() == 0 && http.dispatcher().runningCallsCount() == 0);
            client.getMQTTManager().setClientConnectionListener(new LYTClientConnectionListener() {
                @Override
                public void onLYTClientConnectionSuccess() {
                }

                @Override
                public void onLYTClientConnectionError(Throwable cause) {
                }
            });
            client.getMQTTManager().close();
            await(() -> !client.getMQTTManager().isConnected());
        }
        client.exit();
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Holds "ok" after onLoginSuccess, or the Throwable of onLoginError; either only when called on the main thread. */
    public static LYTLoginListener loginListener(AtomicReference<Object> result) {
        return new LYTLoginListener() {
            @Override
            public void onLoginSuccess() {
                result.set(onMain("ok"));
            }

            @Override
            public void onLoginError(Throwable exception) {
                result.set(onMain(exception));
            }

            private Object onMain(Object value) {
                return Looper.myLooper() == Looper.getMainLooper() ? value : "off the main thread: " + value;
            }

            @Override
            public void onMQConnectionError(Throwable exception) {
            }
        };
    }

    /** The bytes at the URL. */
    public static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits up to 15 s, running what other threads posted to the main looper. */
    public static void await(BooleanSupplier condition) {
        await(15000, condition);
    }

    /** Waits up to the given time, running what other threads posted to the main looper. */
    public static void await(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stored messages of a conversation, oldest first. */
    public static List<LYTMessage> history(int chatType, String to) {
        AtomicReference<List<LYTMessage>> list = new AtomicReference<>();
        LYTClient.get().getChatManager().localMessage(chatType, 0, to, 0, 50, false).listener(new LYTChatMessageCallback<List<LYTMessage>>() {
            @Override
            public void onSuccess(List<LYTMessage> messages) {
                list.set(messages);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        await(() -> list.get() != null);
        return list.get();
    }

    /** What a call answered: onSuccess's value, or onError's Throwable. */
    public static class Answer {
        final AtomicReference<Object> result = new AtomicReference<>();

        public void onError(Throwable error) {
            result.set(error);
        }

        Object value() {
            await(() -> result.get() != null);
            if (result.get() instanceof Throwable) {
                throw new AssertionError("failed", (Throwable) result.get());
            }
            return ((Object[]) result.get())[0];
        }

        /** The error the call ended with. */
        public Throwable error() {
            await(() -> result.get() != null);
            assertTrue("no error", result.get() instanceof Throwable);
            return (Throwable) result.get();
        }
    }

    public static class Got<T> extends Answer implements LYTCreateChatRoomCallBack<T>, LYTChatRoomListCallback<T>,
            LYTChatRoomMembersCallBack<T>, LYTChatRoomMemberCallBack<T>, LYTCreateGroupCallback<T>, LYTGroupListCallback<T>,
            LYTGroupMembersListCallback<T>, LYTLocalGroupListCallback<T>, LYTQueryNotificationCallback<T>,
            LYTQueryNotificationByNoticeIdCallback<T> {
        @Override
        public void onSuccess(T value) {
            result.set(new Object[]{value});
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) value();
        }
    }

    public static class Done extends Answer implements LYTResponseListener {
        @Override
        public void onSuccess() {
            result.set(new Object[]{null});
        }

        public void ok() {
            value();
        }
    }

    /** A second user on the same server: its own MQTT client, subscribed to its user topics and the given rooms. */
    public static final class Peer implements AutoCloseable {
        public final String userId;
        private final MqttClient client;
        private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();

        public Peer(String userId, String... rooms) throws Exception {
            StubServer server = server();
            this.userId = userId;
            client = new MqttClient("tcp://localhost:" + server.mqttPort(), "peer-" + userId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(userId);
            options.setPassword(server.issueToken(userId).toCharArray());
            client.connect(options);
            subscribe(APPKEY + "/" + userId);
            subscribe(APPKEY + "/" + userId + "/3");
            for (String room : rooms) {
                subscribe(APPKEY + "/" + room);
            }
        }

        private void subscribe(String topic) throws Exception {
            client.subscribe(topic, 1, (t, message) -> inbox.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
        }

        /** Publishes a text message on sdk_send as the SDK does, sent from another platform (os 1). */
        public void sendText(int chatType, String to, String conversationId, String text) throws Exception {
            send("1001", chatType, to, conversationId, text);
        }

        /** Publishes a message of the type code with its wire body on sdk_send, from os 1; returns its id. */
        public String send(String code, int chatType, String to, String conversationId, String body) throws Exception {
            String msgId = UUID.randomUUID().toString();
            JsonArray slots = JsonParser.parseString("[" + chatType + ",1,0,1]").getAsJsonArray();
            slots.add(msgId);
            slots.add(APPKEY);
            slots.add(userId);
            slots.add(to);
            slots.add(conversationId);
            slots.add(0);
            slots.add(System.currentTimeMillis());
            slots.add(body);
            slots.add("");
            publish("sdk_send", "[[\"" + code + "\"]," + slots + "]");
            return msgId;
        }

        public void publish(String topic, String payload) throws Exception {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        }

        /** The data slots of the next chat message delivered to this peer (receipts are skipped). */
        public JsonArray nextMessage() throws InterruptedException {
            return next(type -> type != 1000, "message");
        }

        /** The data slots of the next message of the type code delivered to this peer; others are skipped. */
        public JsonArray next(int code) throws InterruptedException {
            return next(type -> type == code, String.valueOf(code));
        }

        private JsonArray next(IntPredicate wanted, String what) throws InterruptedException {
            while (true) {
                String payload = inbox.poll(15, TimeUnit.SECONDS);
                assertNotNull("no " + what + " reached " + userId, payload);
                JsonArray message = JsonParser.parseString(payload).getAsJsonArray();
                if (wanted.test(message.get(0).getAsJsonArray().get(0).getAsInt())) {
                    return message.get(1).getAsJsonArray();
                }
            }
        }

        @Override
        public void close() throws Exception {
            client.disconnect();
            client.close();
        }
    }
}
