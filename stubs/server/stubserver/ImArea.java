// Stands in for the messaging server's login and chat delivery: tokens, the MQTT settings, and the routing of sdk_send messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes im/getToken and im/mqttConfig. A message published on sdk_send,
 * [[code],[chatType, os, isDestroy, isRead, msgId, appkey, fromId, to, conversationId, chatIndex, msgTime, body, attr]],
 * gets the conversation's next chat index and the server time and goes to {appkey}/{to} (the
 * receiver's user topic, or the room's or group's topic); the sender gets the receipt
 * [[1000],[msgId, conversationId, chatIndex, time]] on {appkey}/{fromId}/3. sdk_read and
 * sdk_receive are accepted and need no answer.
 */
public class ImArea implements StubServer.Area {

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
            return StubServer.ok(server.issueToken(userId));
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
    }

    private void deliver(StubServer server, String payload) {
        JsonArray message = JsonParser.parseString(payload).getAsJsonArray();
        JsonArray slots = message.get(1).getAsJsonArray();
        String msgId = slots.get(4).getAsString();
        String appkey = slots.get(5).getAsString();
        String conversationId = slots.get(8).getAsString();
        long chatIndex = server.nextChatIndex(appkey, conversationId);
        long time = System.currentTimeMillis();
        slots.set(9, new JsonPrimitive(chatIndex));
        slots.set(10, new JsonPrimitive(time));
        server.publish(appkey + "/" + slots.get(7).getAsString(), message.toString());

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
