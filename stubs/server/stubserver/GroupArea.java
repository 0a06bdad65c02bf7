// Stands in for the messaging server's groups and group notices: state in memory, each change published as a group event.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The group and notice endpoints of APIService (uploads are FileArea's). Each change goes to the
 * group's topic {appkey}/{groupId} as [[code],[groupId, chatIndex, "JSON"]] (2502-2508), or, for notices, as a
 * 13-slot message whose body is the notice (2581 added, 2582 deleted). A new group (2501) goes to
 * each other member's {appkey}/{userId}, new members (2503) also to their {appkey}/{userId}/3, and
 * a notice read (2583) to the reader's {appkey}/{userId}, for the reader's other devices. Events for
 * a member who is not connected are kept and go to {appkey}/{userId}/3 as an offline batch
 * ["event", ...] on that user's next sdk_user (ImArea keeps them). Acks on sdk_read are kept as each user's read
 * position in a group.
 */
public class GroupArea implements StubServer.Area {

    static final class Group {
        String appkey, groupId, groupName, groupPicture, groupOwnerId;
        final List<String> managerIds = new ArrayList<>();
        final Map<String, String> members = new LinkedHashMap<>();
        final Map<String, String> settings = new HashMap<>();
        final Map<String, Notice> notices = new LinkedHashMap<>();
    }

    static final class Notice {
        String notificationId, title, content, attach;
        final Set<String> readBy = new HashSet<>();
    }

    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Long> readUpTo = new ConcurrentHashMap<>();
    private static final List<String> NONE = Collections.emptyList();
    private long ids;
    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        route("im/createGroup", r -> {
            JsonObject b = r.json();
            List<String> userIds = list(b, "userIds");
            if (userIds.isEmpty()) {
                return StubServer.error(5004, "group members is null");
            }
            Group g = new Group();
            g.appkey = r.param("appkey");
            g.groupId = "g" + ++ids;
            g.groupName = str(b, "groupName");
            g.groupPicture = str(b, "groupPicture");
            g.groupOwnerId = str(b, "userId");
            g.managerIds.add(g.groupOwnerId);
            g.members.put(g.groupOwnerId, g.groupOwnerId);
            for (String id : userIds) {
                g.members.put(id, id);
            }
            groups.put(g.groupId, g);
            Map<String, Object> info = info(g, g.groupOwnerId);
            String event = event(g, 2501, info);
            for (String id : userIds) {
                if (!id.equals(g.groupOwnerId) && server.area(ImArea.class).live(server, g.appkey, id, event)) {
                    server.publish(g.appkey + "/" + id, event);
                }
            }
            return StubServer.ok(info);
        });
        route("im/dissolveDiscussionGroup", r -> {
            Group g = group(r.param("groupId"), r.param("userId"), true);
            groups.remove(g.groupId);
            return push(g, 2502, map("groupId", g.groupId), NONE);
        });
        route("im/updateGroup", r -> {
            JsonObject b = r.json();
            String user = str(b, "userId");
            Group g = group(str(b, "groupId"), user, b.has("deleteUserIds"));
            List<String> added = list(b, "userIds");
            List<String> names = list(b, "userNames");
            if (!added.isEmpty()) {
                List<Map<String, Object>> members = new ArrayList<>();
                for (int i = 0; i < added.size(); i++) {
                    g.members.put(added.get(i), i < names.size() ? names.get(i) : added.get(i));
                    members.add(map("userId", added.get(i), "userName", g.members.get(added.get(i))));
                }
                push(g, 2503, map("groupId", g.groupId, "members", members), added);
            }
            List<String> deleted = list(b, "deleteUserIds");
            if (!deleted.isEmpty()) {
                List<Map<String, Object>> members = new ArrayList<>();
                for (String id : deleted) {
                    members.add(map("userId", id, "userName", g.members.get(id)));
                }
                push(g, 2504, map("groupId", g.groupId, "members", members), NONE);
                g.members.keySet().removeAll(deleted);
                g.managerIds.removeAll(deleted);
            }
            if (b.has("groupName") || b.has("groupPicture")) {
                g.groupName = b.has("groupName") ? str(b, "groupName") : g.groupName;
                g.groupPicture = b.has("groupPicture") ? str(b, "groupPicture") : g.groupPicture;
                push(g, 2507, map("groupId", g.groupId, "userId", user, "groupName", g.groupName, "groupPicture", g.groupPicture), NONE);
            }
            return StubServer.ok(Collections.emptyMap());
        });
        route("im/modifyGroupSet", r -> {
            JsonObject b = r.json();
            Group g = group(str(b, "groupId"), str(b, "userId"), false);
            g.settings.put(str(b, "userId"), str(b, "state"));
            return push(g, 2506, map("groupId", g.groupId, "userId", str(b, "userId")), NONE);
        });
        route("im/groupExit", r -> {
            JsonObject b = r.json();
            String user = str(b, "userId");
            Group g = group(str(b, "groupId"), user, false);
            push(g, 2505, map("groupId", g.groupId, "userId", user), NONE);
            g.members.remove(user);
            g.managerIds.remove(user);
            if (g.members.isEmpty()) {
                groups.remove(g.groupId);
            } else if (user.equals(g.groupOwnerId)) {
                changeOwner(g, g.members.keySet().iterator().next());
            }
            return StubServer.ok(Collections.emptyMap());
        });
        route("im/groupOwner", r -> {
            JsonObject b = r.json();
            Group g = group(str(b, "groupId"), str(b, "userId"), true);
            if (!g.members.containsKey(str(b, "newOwnerId"))) {
                throw new StubServer.Refusal(8004, "the new owner is no member");
            }
            changeOwner(g, str(b, "newOwnerId"));
            return StubServer.ok(Collections.emptyMap());
        });
        route("im/groupList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.members.containsKey(r.param("userId"))) {
                    list.add(info(g, null));
                }
            }
            return StubServer.ok(list);
        });
        route("im/groupMembers", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> m : group(r.param("groupId"), r.param("userId"), false).members.entrySet()) {
                list.add(map("userId", m.getKey(), "userName", m.getValue(), "groupId", r.param("groupId")));
            }
            return StubServer.ok(list);
        });
        route("im/addnotifications", r -> {
            JsonObject b = r.json();
            String user = str(b, "userId");
            Group g = group(str(b, "targetId"), user, false);
            Notice n = new Notice();
            n.notificationId = "n" + ++ids;
            n.title = str(b, "title");
            n.content = str(b, "content");
            n.attach = str(b, "attach");
            g.notices.put(n.notificationId, n);
            notice(g, 2581, user, g.groupId, notice(n, user));
            return StubServer.ok(notice(n, user));
        });
        route("im/deleteNotification", r -> {
            Group g = noticeGroup(r.param("notificationId"));
            group(g.groupId, r.param("userId"), false);
            g.notices.remove(r.param("notificationId"));
            notice(g, 2582, r.param("userId"), g.groupId, map("notificationId", r.param("notificationId")));
            return StubServer.ok(Collections.emptyMap());
        });
        route("im/modifyNotificationState", r -> {
            JsonObject b = r.json();
            String user = str(b, "userId");
            Group g = noticeGroup(str(b, "notificationId"));
            group(g.groupId, user, false).notices.get(str(b, "notificationId")).readBy.add(user);
            notice(g, 2583, user, user, map("notificationId", str(b, "notificationId"), "readState", 1));
            return StubServer.ok(Collections.emptyMap());
        });
        route("im/getGroupNotifications", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Notice n : group(r.param("groupId"), r.param("userId"), false).notices.values()) {
                list.add(notice(n, r.param("userId")));
            }
            return StubServer.ok(list);
        });
        route("im/getNotificationFromNotificationId", r -> {
            String id = r.param("notificationId");
            return StubServer.ok(notice(noticeGroup(id).notices.get(id), server.userOf(r.header("token"))));
        });
        server.onTopic("sdk_read", (user, payload) -> {
            JsonArray slots = JsonParser.parseString(payload).getAsJsonArray().get(1).getAsJsonArray();
            if (slots.size() > 4 && "3".equals(slots.get(0).getAsString())) {
                readUpTo.merge(user + "/" + slots.get(3).getAsString(), slots.get(4).getAsLong(), Math::max);
            }
        });
    }

    /** The highest chat index of the group's events that the user has acknowledged on sdk_read. */
    public long readUpTo(String userId, String groupId) {
        return readUpTo.getOrDefault(userId + "/" + groupId, 0L);
    }

    /** A member's setting of the group (modifyGroupSet), null if unset. */
    public synchronized String setting(String groupId, String userId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.settings.get(userId);
    }

    private void route(String path, StubServer.Route route) {
        server.route(path, r -> {
            synchronized (this) {
                return route.handle(r);
            }
        });
    }

    /** The group, if the user is a member (and, with owner, its owner). */
    private Group group(String groupId, String userId, boolean owner) {
        Group g = groups.get(groupId);
        if (g == null) {
            throw new StubServer.Refusal(8003, "no such group");
        }
        if (!g.members.containsKey(userId) || owner && !userId.equals(g.groupOwnerId)) {
            throw new StubServer.Refusal(8006, owner ? "not the group owner" : "not a member");
        }
        return g;
    }

    private Group noticeGroup(String notificationId) {
        for (Group g : groups.values()) {
            if (g.notices.containsKey(notificationId)) {
                return g;
            }
        }
        throw new StubServer.Refusal(8005, "no such notice");
    }

    private void changeOwner(Group g, String newOwnerId) {
        push(g, 2508, map("groupId", g.groupId, "userId", g.groupOwnerId, "newOwnerId", newOwnerId), NONE);
        g.managerIds.remove(g.groupOwnerId);
        g.groupOwnerId = newOwnerId;
        g.managerIds.add(newOwnerId);
    }

    private Map<String, Object> info(Group g, String operateId) {
        return map("groupId", g.groupId, "groupName", g.groupName, "groupPicture", g.groupPicture, "groupOwnerId", g.groupOwnerId,
                "managerIds", new ArrayList<>(g.managerIds), "memberCount", g.members.size(), "operateId", operateId);
    }

    private static Map<String, Object> notice(Notice n, String userId) {
        return map("notificationId", n.notificationId, "title", n.title, "content", n.content, "attach", n.attach,
                "readState", n.readBy.contains(userId) ? 1 : 0);
    }

    private String event(Group g, int code, Object content) {
        return server.event(g.appkey, g.groupId, code, StubServer.GSON.toJson(content));
    }

    /** Publishes the event to the group's topic and to each of the users' {appkey}/{userId}/3. */
    private Map<String, Object> push(Group g, int code, Object content, Collection<String> users) {
        String event = event(g, code, content);
        server.publish(g.appkey + "/" + g.groupId, event);
        keep(g, event, users);
        for (String user : users) {
            server.publish(g.appkey + "/" + user + "/3", event);
        }
        return StubServer.ok(Collections.emptyMap());
    }

    /** Keeps the event for each member (and each of the users) who is not connected. */
    private void keep(Group g, String event, Collection<String> users) {
        Set<String> targets = new LinkedHashSet<>(g.members.keySet());
        targets.addAll(users);
        for (String user : targets) {
            server.area(ImArea.class).live(server, g.appkey, user, event);
        }
    }

    /** A notice message from the user to the group's topic, or for 2583 to the user's own topic. */
    private void notice(Group g, int code, String from, String topic, Map<String, Object> body) {
        List<Object> slots = Arrays.asList(1, 0, 0, 0, UUID.randomUUID().toString(), g.appkey, from, g.groupId, g.groupId,
                server.nextChatIndex(g.appkey, g.groupId), System.currentTimeMillis(), StubServer.GSON.toJson(body), "");
        String message = "[[" + code + "]," + StubServer.GSON.toJson(slots) + "]";
        server.publish(g.appkey + "/" + topic, message);
        if (topic.equals(g.groupId)) {
            keep(g, message, NONE);
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> list(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        if (o.has(name) && o.get(name).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(name)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
