// Stands in for the messaging server's chat rooms: rooms and members in memory, each change pushed to the room's topic and to the users it concerns.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * The im/ chat-room paths. A change goes out as [[code],[roomId, chatIndex, "JSON"]]: 2201 created
 * (to each invited member's {appkey}/{userId}), 2202 dissolved, 2203 members added (also to each
 * added member's {appkey}/{userId}/3), 2204 members removed, 2205 a member left, 2206 room updated,
 * 2207 member updated (to {appkey}/{roomId}); 2401 invitation to the invitee's {appkey}/{userId},
 * 2402 answer to the inviter's. An unknown room or member is answered with {@link #NO_ROOM} or
 * {@link #NO_MEMBER}.
 */
public class RoomArea implements StubServer.Area {
    public static final int NO_ROOM = 8101;
    public static final int NO_MEMBER = 8102;
    private static final int CHAT_ROOM = 2;

    /** roomId to the room: its fields, its members by userId and their receive types. */
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(20000);
    private StubServer server;

    public static final class Room {
        public final JsonObject info;
        public final Map<String, JsonObject> members = Collections.synchronizedMap(new LinkedHashMap<>());
        public final Map<String, Integer> receiveTypes = new ConcurrentHashMap<>();

        Room(JsonObject info) {
            this.info = info;
        }

        JsonArray memberList() {
            JsonArray list = new JsonArray();
            synchronized (members) {
                members.values().forEach(list::add);
            }
            return list;
        }
    }

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.route("im/createRoom", request -> {
            JsonObject body = request.json();
            String roomId = String.valueOf(ids.incrementAndGet());
            JsonArray invited = body.has("members") ? body.remove("members").getAsJsonArray() : new JsonArray();
            body.addProperty("roomId", roomId);
            body.addProperty("chatType", CHAT_ROOM);
            Room room = new Room(body);
            String operator = body.get("operateId").getAsString();
            room.members.put(operator, member(operator));
            addMembers(room, invited);
            rooms.put(roomId, room);
            JsonObject content = body.deepCopy();
            content.add("members", room.memberList());
            for (String userId : room.members.keySet()) {
                if (!userId.equals(operator)) {
                    push(request, 2201, room, content, request.param("appkey") + "/" + userId);
                }
            }
            return StubServer.ok(roomId);
        });
        server.route("im/deleteToRoom", request -> {
            Room room = room(request.param("roomId"));
            rooms.remove(room.info.get("roomId").getAsString());
            push(request, 2202, room, room.info, null);
            return StubServer.ok(Collections.emptyMap());
        });
        server.route("im/exitChatRoom", request -> change(request, (room, body) -> {
            room.members.remove(body.get("userId").getAsString());
            push(request, 2205, room, body, null);
        }));
        server.route("im/addMembersToRoom", request -> change(request, (room, body) -> {
            JsonArray added = body.getAsJsonArray("members");
            addMembers(room, added);
            push(request, 2203, room, body, null);
            for (JsonElement member : added) {
                push(request, 2203, room, body, request.param("appkey") + "/" + member.getAsJsonObject().get("userId").getAsString() + "/3");
            }
        }));
        server.route("im/deleteMembersToRoom", request -> change(request, (room, body) -> {
            push(request, 2204, room, body, null);
            for (JsonElement member : body.getAsJsonArray("members")) {
                room.members.remove(member.getAsJsonObject().get("userId").getAsString());
            }
        }));
        server.route("im/updateRoom", request -> change(request, (room, body) -> {
            body.entrySet().stream().filter(e -> !"members".equals(e.getKey()) && !"chatType".equals(e.getKey()))
                    .forEach(e -> room.info.add(e.getKey(), e.getValue()));
            push(request, 2206, room, room.info, null);
        }));
        server.route("im/updateMemberToRoom", request -> change(request, (room, body) -> {
            JsonObject member = room.members.get(body.get("userId").getAsString());
            if (member == null) {
                throw new StubServer.Refusal(NO_MEMBER, "no such member");
            }
            body.entrySet().forEach(e -> member.add(e.getKey(), e.getValue()));
            push(request, 2207, room, member, null);
        }));
        server.route("im/receiveType", request -> change(request, (room, body) -> {
            room.receiveTypes.put(body.get("userId").getAsString(), body.get("receiveType").getAsInt());
        }));
        server.route("im/findUserToRooms", request -> StubServer.ok(roomsOf(request.param("userId"))));
        server.route("im/findIndividRooms", request -> StubServer.ok(roomsOf(request.param("userId"))));
        server.route("im/getSimpleRoomInfo", request -> {
            Room room = room(request.param("roomId"));
            JsonObject info = room.info.deepCopy();
            if (!"0".equals(request.param("roomType"))) {
                info.add("members", room.memberList());
            }
            return StubServer.ok(info);
        });
        server.route("im/getAllMembersInfoToRoom", request -> room(request.param("roomId")).memberList());
        server.route("im/getMemberInfoToRoom", request -> {
            JsonObject member = room(request.param("roomId")).members.get(String.valueOf(request.param("uids")));
            return member == null ? StubServer.error(NO_MEMBER, "no such member") : StubServer.ok(member);
        });
        server.route("im/joinChatRoom", request -> invitation(request, 2401, "targetId", "handleId"));
        server.route("im/joinHandleChatRoom", request -> invitation(request, 2402, "handleId", "targetId"));
    }

    /** The room of the id; a request for another is refused with NO_ROOM. */
    private Room room(String roomId) {
        Room room = rooms.get(String.valueOf(roomId));
        if (room == null) {
            throw new StubServer.Refusal(NO_ROOM, "no such room");
        }
        return room;
    }

    /** Applies a change to the room named by the body's roomId. */
    private Object change(StubServer.Request request, BiConsumer<Room, JsonObject> change) {
        JsonObject body = request.json();
        change.accept(room(body.get("roomId").getAsString()), body);
        return StubServer.ok(Collections.emptyMap());
    }

    /** Hands the request body on as a 2401 invitation or 2402 answer to the user it names. */
    private Object invitation(StubServer.Request request, int code, String roomField, String toField) {
        JsonObject body = request.json();
        Room room = room(body.get(roomField).getAsString());
        push(request, code, room, body, request.param("appkey") + "/" + body.get(toField).getAsString());
        return StubServer.ok(Collections.emptyMap());
    }

    private List<Object> roomsOf(String userId) {
        List<Object> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.containsKey(userId)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("roomId", room.info.get("roomId").getAsString());
                item.put("roomName", room.info.has("roomName") ? room.info.get("roomName").getAsString() : "");
                item.put("receiveType", room.receiveTypes.getOrDefault(userId, 1));
                item.put("chatType", CHAT_ROOM);
                list.add(item);
            }
        }
        return list;
    }

    private static void addMembers(Room room, JsonArray members) {
        for (JsonElement member : members) {
            room.members.put(member.getAsJsonObject().get("userId").getAsString(), member.getAsJsonObject().deepCopy());
        }
    }

    private static JsonObject member(String userId) {
        JsonObject member = new JsonObject();
        member.addProperty("userId", userId);
        return member;
    }

    /** Publishes [[code],[roomId, chatIndex, "JSON"]] to the topic, or to the room's topic when it is null. */
    private void push(StubServer.Request request, int code, Room room, JsonObject content, String topic) {
        String appkey = request.param("appkey");
        String roomId = room.info.get("roomId").getAsString();
        server.publish(topic == null ? appkey + "/" + roomId : topic, server.event(appkey, roomId, code, content.toString()));
    }
}
