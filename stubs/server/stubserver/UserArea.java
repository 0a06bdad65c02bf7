// Stands in for the messaging server's user endpoints: server time, strangers, app run state, push token, receive type, and the forced-offline push of a second login.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * im/getSystemCurrentTime answers {systemCurrentTime}. im/strange, im/getStrange and
 * im/delBlacklist keep each user's strangers. im/changeAppRunStatus, im/updatePushDeviceToken and
 * im/userReceiveType keep the last body per user in {@link #settings} under "path userId". A login
 * of a user who already holds a token sends 2112 [[2112],[userId, reason]] to {appkey}/ant/{oldToken}.
 */
public class UserArea implements StubServer.Area {

    /** "changeAppRunStatus 1001" and the like to the last body the user sent there. */
    public final Map<String, JsonObject> settings = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> strangers = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.route("im/getSystemCurrentTime", request -> StubServer.ok(Collections.singletonMap("systemCurrentTime", System.currentTimeMillis())));
        server.route("im/strange", request -> {
            JsonObject body = request.json();
            strangersOf(body.get("userId").getAsString()).add(body.get("targetId").getAsString());
            return StubServer.ok(Collections.emptyMap());
        });
        server.route("im/delBlacklist", request -> {
            JsonObject body = request.json();
            strangersOf(body.get("userId").getAsString()).remove(body.get("targetId").getAsString());
            return StubServer.ok(Collections.emptyMap());
        });
        server.route("im/getStrange", request -> {
            List<Object> list = new ArrayList<>();
            for (String target : strangersOf(request.param("userId"))) {
                list.add(Collections.singletonMap("userId", target));
            }
            return StubServer.ok(list);
        });
        for (String path : new String[]{"changeAppRunStatus", "updatePushDeviceToken", "userReceiveType"}) {
            server.route("im/" + path, request -> {
                JsonObject body = request.json();
                settings.put(path + " " + body.get("userId").getAsString(), body);
                return StubServer.ok(Collections.emptyMap());
            });
        }
    }

    /** Called by im/getToken: a user's new token sends the holder of the old one offline. */
    void loggedIn(String appkey, String userId, String token) {
        String old = tokens.put(appkey + "/" + userId, token);
        if (old != null && !old.equals(token)) {
            JsonArray values = new JsonArray();
            values.add(userId);
            values.add("logged in elsewhere");
            server.publish(appkey + "/ant/" + old, "[[2112]," + values + "]");
        }
    }

    private Set<String> strangersOf(String userId) {
        return strangers.computeIfAbsent(userId, u -> ConcurrentHashMap.newKeySet());
    }
}
