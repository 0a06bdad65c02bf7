// Stands in for the messaging server's login and chat delivery: tokens, the MQTT settings, the routing of sdk_send messages and offline messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes im/getToken and im/mqttConfig. A message published on sdk_send,
 * [[code],[chatType, os, isDestroy, isRead, msgId, appkey, fromId, to, conversationId, chatIndex, msgTime, body, attr]],
 * gets the conversation's next chat index and the server time, is marked unread, and goes to
 * {appkey}/{to} (the receiver's user topic, or the room's or group's topic; revokes, read receipts
 * and file receipts travel the same way, and a group's read-mode change 2591-2593 goes to the group
 * as [[code],[groupId, chatIndex, "{maxIndex}"]]); the sender gets the receipt
 * [[1000],[msgId, conversationId, chatIndex, time]] on {appkey}/{fromId}/3. A one-to-one message
 * for a user who is not connected is kept, and goes to {appkey}/{user}/3 as an offline batch
 * ["message", ...] when that user sends a heartbeat [["0001"],[appkey, userId, "3", onlineId]] or
 * an offline pull [["0002"],[appkey, userId, "3", sessions]] on sdk_user. sdk_read and
 * sdk_receive are accepted and need no answer.
 */
public class ImArea implements StubServer.Area {
    /** Added to the time the server stamps on messages, so a test can date them back. */
    public volatile long clockOffset;
    private final Map<String, List<String>> offline = new ConcurrentHashMap<>();

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    @Override
    public void install(StubServer server) {
        server.route("im/getToken", request -> {
            String secret = server.apps.get(String.valueOf(request.param("appkey")));
            if (secret == null || !secret.equals(request.param("appSecret"))) {
                return StubServer.error(1002, "unknown app or wrong app secret");
            }
            String userId = request.param("userId");
            if (userId == null || userId.isEmpty()) {
                return StubServer.error(1003, "no user");
            }
            String token = server.issueToken(userId);
            server.area(UserArea.class).loggedIn(request.param("appkey"), userId, token);
            return StubServer.ok(token);
        });
        server.route("im/mqttConfig", request -> {
            String token = request.header("token");
            String userId = server.userOf(token);
            if (userId == null) {
                return StubServer.error(1004, "not logged in");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("host", request.host());
            info.put("port", String.valueOf(server.mqttPort()));
            info.put("clientId", request.param("appkey") + "_" + userId + "_");
            info.put("userName", userId);
            info.put("password", token);
            info.put("topicIds", Collections.singletonList(request.param("receiveType")));
            return StubServer.ok(info);
        });
        server.onTopic("sdk_send", (user, payload) -> deliver(server, payload));
        server.onTopic("sdk_user", (user, payload) -> {
            String appkey = JsonParser.parseString(payload).getAsJsonArray().get(1).getAsJsonArray().get(0).getAsString();
            List<String> stored = offline.remove(appkey + "/" + user);
            if (stored != null) {
                server.publish(appkey + "/" + user + "/3", StubServer.GSON.toJson(stored));
            }
        });
    }

    /** Whether the user is connected; if not, the message is kept for the offline batch of the user's next sdk_user. */
    boolean live(StubServer server, String appkey, String user, String message) {
        if (server.isSubscribed(user, appkey + "/" + user)) {
            return true;
        }
        offline.computeIfAbsent(appkey + "/" + user, k -> new CopyOnWriteArrayList<>()).add(message);
        return false;
    }

    private void deliver(StubServer server, String payload) {
        JsonArray message = JsonParser.parseString(payload).getAsJsonArray();
        JsonArray slots = message.get(1).getAsJsonArray();
        String msgId = slots.get(4).getAsString();
        String appkey = slots.get(5).getAsString();
        String conversationId = slots.get(8).getAsString();
        long chatIndex = server.nextChatIndex(appkey, conversationId);
        long time = now();
        String to = slots.get(7).getAsString();
        slots.set(3, new JsonPrimitive(0));
        slots.set(9, new JsonPrimitive(chatIndex));
        slots.set(10, new JsonPrimitive(time));
        String type = message.get(0).getAsJsonArray().get(0).getAsString();
        if (slots.get(0).getAsInt() == 1 && type.matches("259[1-3]")) {
            server.publish(appkey + "/" + to, StubServer.GSON.toJson(new Object[]{new String[]{type},
                    new Object[]{to, chatIndex, "{\"maxIndex\":" + chatIndex + "}"}}));
        } else if (slots.get(0).getAsInt() != 0 || live(server, appkey, to, message.toString())) {
            server.publish(appkey + "/" + to, message.toString());
        }

        JsonArray receipt = new JsonArray();
        JsonArray code = new JsonArray();
        code.add(1000);
        JsonArray values = new JsonArray();
        values.add(msgId);
        values.add(conversationId);
        values.add(chatIndex);
        values.add(time);
        receipt.add(code);
        receipt.add(values);
        server.publish(appkey + "/" + slots.get(6).getAsString() + "/3", receipt.toString());
    }
}
