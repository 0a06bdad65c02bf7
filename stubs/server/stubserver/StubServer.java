// Stands in for the messaging server (and the customer-service server beside it): an HTTP API and an embedded MQTT broker, state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * One HTTP server (routes by path) and one MQTT broker. Each area of the API is a class of this
 * package that implements {@link Area}; start() finds and installs every one of them, so an area
 * adds its routes and topic listeners from its own file.
 */
public class StubServer {

    /** A part of the server's API, installed once per server; needs a public no-argument constructor. */
    public interface Area {
        void install(StubServer server);
    }

    /** Answers one HTTP path: a String is sent as is (HTML when it starts with '<', else JSON), byte[] as a file, anything else as Gson JSON. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Sees each message a client publishes on a topic; user is the MQTT user name. */
    public interface TopicListener {
        void onMessage(String user, String payload) throws Exception;
    }

    /** A request refused with the envelope's error code (HTTP status 200). */
    public static final class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class Request {
        public final HttpExchange exchange;
        public final byte[] bytes;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bytes = out.toByteArray();
            }
            parse(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body());
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        /** A query or form parameter. */
        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object. */
        public JsonObject json() {
            return JsonParser.parseString(body()).getAsJsonObject();
        }

        /** The headers and the content (ISO-8859-1 text) of the multipart part named "file", or null. */
        public String[] filePart() {
            String type = String.valueOf(header("Content-Type"));
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split > 0 && part.substring(0, split).contains("name=\"file\"")) {
                    return new String[]{part.substring(0, split), part.substring(split + 4, part.length() - 2)};
                }
            }
            return null;
        }

        /** The host name the client reached this server by. */
        public String host() {
            String host = header("Host");
            return host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
        }
    }

    public static final Gson GSON = new Gson();
    private static final String SERVER_CLIENT = "stub-server";
    private static StubServer shared;

    /** Known apps: appkey to app secret. */
    public final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> chatIndexes = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<TopicListener>> topicListeners = new ConcurrentHashMap<>();
    private final Map<Class<?>, Area> areas = new LinkedHashMap<>();
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    /** Paths (as "im/mqttConfig") that answer HTTP 500, for tests of failures. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private Server broker;
    private int mqttPort;

    /** Starts on the given ports (0 picks free ones) with every area of this package installed. */
    public StubServer start(int httpPort, int mqttPort) throws Exception {
        installAreas();
        if (mqttPort == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                mqttPort = free.getLocalPort();
            }
        }
        this.mqttPort = mqttPort;
        startBroker();
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void startBroker() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "0.0.0.0");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("allow_anonymous", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return SERVER_CLIENT;
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                String payload = message.getPayload().toString(StandardCharsets.UTF_8);
                for (TopicListener listener : topicListeners.getOrDefault(message.getTopicName(), Collections.emptyList())) {
                    try {
                        listener.onMessage(message.getUsername(), payload);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscriptions.computeIfAbsent(message.getClientID(), c -> ConcurrentHashMap.newKeySet())
                        .add(message.getUsername() + " " + message.getTopicFilter());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage message) {
                subscriptions.getOrDefault(message.getClientID(), Collections.emptySet())
                        .remove(message.getUsername() + " " + message.getTopicFilter());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage message) {
                subscriptions.remove(message.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage message) {
                subscriptions.remove(message.getClientID());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }), null, (clientId, user, password) -> user != null && password != null
                && user.equals(tokenUsers.get(new String(password, StandardCharsets.UTF_8))), null);
    }

    public void stopBroker() {
        broker.stopServer();
        subscriptions.clear();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void onTopic(String topic, TopicListener listener) {
        topicListeners.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Publishes as the server, QoS 0: Moquette 0.17 may release a QoS 1 message twice when its PUBACK arrives after
     * the client's clean session was dropped, which stops one of its session threads.
     */
    public void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), SERVER_CLIENT);
    }

    /** Whether a connected client of the user has subscribed the topic. */
    public boolean isSubscribed(String user, String topic) {
        return subscriptions.values().stream().anyMatch(topics -> topics.contains(user + " " + topic));
    }

    @SuppressWarnings("unchecked")
    public <T extends Area> T area(Class<T> type) {
        return (T) areas.get(type);
    }

    /** A new token for the user; it is also the user's MQTT password. */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUsers.put(token, userId);
        return token;
    }

    public String userOf(String token) {
        return token == null ? null : tokenUsers.get(token);
    }

    /** The event [[code],[id, chatIndex, content]] of a room or group, at the id's next chat index; content is JSON text. */
    public String event(String appkey, String id, int code, String content) {
        JsonArray values = new JsonArray();
        values.add(id);
        values.add(nextChatIndex(appkey, id));
        values.add(content);
        return "[[" + code + "]," + values + "]";
    }

    /** The next chat index of a conversation, from 1. */
    public long nextChatIndex(String appkey, String conversationId) {
        return chatIndexes.computeIfAbsent(appkey + "/" + conversationId, k -> new AtomicLong()).incrementAndGet();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int mqttPort() {
        return mqttPort;
    }

    public String baseUrl() {
        return "http://localhost:" + httpPort();
    }

    /** The reply envelope {errorCode: 0, errorMsg: "", data}. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = error(0, "");
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", code);
        reply.put("errorMsg", message);
        return reply;
    }

    /**
     * The one server of this class loader, started on free ports; the system property
     * lyt.chat.server points the messaging SDK's ApiModule at it, so call this before the SDK
     * first talks to its server.
     */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null) {
            shared = new StubServer().start(0, 0);
            System.setProperty("lyt.chat.server", shared.baseUrl());
        }
        return shared;
    }

    /**
     * Args: [httpPort [mqttPort]], default 8090 and 1883; the system property stub.apps lists the
     * known apps as appkey:secret,... (default demo:demo).
     */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? Integer.parseInt(args[1]) : 1883);
        for (String app : System.getProperty("stub.apps", "demo:demo").split(",")) {
            String[] keySecret = app.split(":", 2);
            server.apps.put(keySecret[0], keySecret[1]);
        }
        System.out.println("stand-in server on " + server.baseUrl() + ", MQTT port " + server.mqttPort());
    }

    private void installAreas() throws Exception {
        String pkg = StubServer.class.getName().substring(0, StubServer.class.getName().lastIndexOf('.'));
        String[] files = new File(StubServer.class.getResource("").toURI()).list();
        Arrays.sort(files);
        for (String file : files) {
            if (file.endsWith(".class") && !file.contains("$")) {
                Class<?> type = Class.forName(pkg + "." + file.substring(0, file.length() - 6));
                if (Area.class.isAssignableFrom(type) && !type.isInterface()) {
                    Area area = (Area) type.getDeclaredConstructor().newInstance();
                    areas.put(type, area);
                    area.install(this);
                }
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                reply = error(404, "no such path");
            } else if (failing.contains(path)) {
                status = 500;
                reply = error(500, "failing on purpose");
            } else {
                reply = route.handle(new Request(exchange));
            }
        } catch (Refusal e) {
            reply = error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (reply instanceof byte[]) {
            bytes = (byte[]) reply;
            type = "application/octet-stream";
        } else {
            String text = reply instanceof String ? (String) reply : GSON.toJson(reply);
            bytes = text.getBytes(StandardCharsets.UTF_8);
            type = text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
