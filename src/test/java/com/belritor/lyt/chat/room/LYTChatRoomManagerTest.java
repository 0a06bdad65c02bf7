/*
 * Drives LYTChatRoomManager as the logged-in user against StubServer. Results are checked in the
 * server's RoomArea, in topic subscription, in the client's local sessions, and in the coded
 * messages a Peer receives. setUp stores the server in a static field for the static helpers and
 * records every payload published on the "sdk_read" topic. awaitAck can then wait for the client
 * to acknowledge a pushed room event. call posts to the server as another client would, which lets
 * tests create or change rooms that the SDK learns of only through pushes. The listener from
 * listenToRooms writes those pushes into events.
 */
package com.belritor.lyt.chat.room;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static com.belritor.lyt.chat.ImTestSupport.login;
import static com.belritor.lyt.chat.ImTestSupport.server;
import static com.belritor.lyt.chat.ImTestSupport.subscribed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.ImTestSupport.Done;
import com.belritor.lyt.chat.ImTestSupport.Got;
import com.belritor.lyt.chat.ImTestSupport.Peer;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTMemberInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTUChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTUMember;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.exception.LYTError;
import com.belritor.lyt.chat.listener.LYTChatRoomListener;
import com.belritor.lyt.chat.manager.LYTChatRoomManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.RoomArea;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LYTChatRoomManagerTest {
    /**
     * Chat type as its enum ordinal, the int that local session queries take.
     */
    private static final int ROOM = LYTMessage.ChatType.ChatRoom.ordinal();

    /**
     * Static so the static helpers can reach it; setUp assigns it again before every test.
     */
    private static StubServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> reads = new CopyOnWriteArrayList<>();

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    @Before
    public void setUp() throws Exception {
        server = server();
        // Each entry is the user id, a space and the raw payload, the text awaitAck matches on.
        server.onTopic("sdk_read", (user, payload) -> reads.add(user + " " + payload));
    }

    private static LYTChatRoomManager rooms() {
        return LYTClient.get().getChatRoomManager();
    }

    private static RoomArea.Room serverRoom(String roomId) {
        // null when the room doesn't exist, which the delete test checks.
        return server.area(RoomArea.class).rooms.get(roomId);
    }

    private static List<LYTChatMember> members(String... userIds) {
        List<LYTChatMember> members = new ArrayList<>();
        for (String userId : userIds) {
            LYTChatMember member = new LYTChatMember();
            member.setUserId(userId);
            members.add(member);
        }
        return members;
    }

    /**
     * getUserId gives a Long, so the result reads like "[1171, 1172]" from List.toString.
     */
    private static String ids(List<LYTChatMember> members) {
        List<Long> ids = new ArrayList<>();
        members.forEach(member -> ids.add(member.getUserId()));
        return ids.toString();
    }

    private static String create(String name, String... memberIds) {
        Got<String> roomId = new Got<>();
        // The description "desc" and rules "rules" are fixed; tests read them back from the server
        // or from queryChatRoomInfo.
        rooms().createChatRoom(name, "desc", "rules", members(memberIds)).listener(roomId);
        return roomId.get();
    }

    private static JsonObject content(JsonArray slots) {
        // Slot 2 of a peer message holds its content as a JSON string, parsed again here.
        return JsonParser.parseString(slots.get(2).getAsString()).getAsJsonObject();
    }

    /** Calls im/pathAndQuery as another client of the server does; a JSON body makes it a POST. */
    private static JsonObject call(String pathAndQuery, String json) throws Exception {
        // appkey is appended with '?' or '&' depending on whether the path has a query yet.
        Request.Builder request = new Request.Builder().url(server.baseUrl() + "/im/" + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "appkey=" + APPKEY);
        // A JSON body turns the request into a POST; with null it stays a GET.
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The whole reply is returned, errorCode included; callers take "data" when they need
            // it.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private void listenToRooms() {
        LYTClient.get().getConversationManager().addChatRoomListener(new LYTChatRoomListener() {
            @Override
            public void onAddChatRoom(LYTCChatRoom chatRoom) {
                // Events are recorded as "room id name", "add id [ids]", "gone id" and "del id
                // [ids]", the strings the push test waits for.
                events.add("room " + chatRoom.getRoomId() + " " + chatRoom.getRoomName());
            }

            @Override
            public void onAddMembersToChatRoom(String roomId, List<LYTChatMember> members) {
                events.add("add " + roomId + " " + ids(members));
            }

            @Override
            public void onDeleteChatRoom(LYTCChatRoom chatRoom) {
                events.add("gone " + chatRoom.getRoomId());
            }

            @Override
            public void onDeleteMemberChatRoom(String roomId, List<LYTChatMember> members) {
                events.add("del " + roomId + " " + ids(members));
            }
        });
    }

    private void awaitAck(String userId, int code, String roomId) {
        // Matches a payload that starts with the code as a one-string array and contains the room
        // id; for user 1191 and code 2201 the prefix is 1191 [["2201"].
        await(() -> reads.stream().anyMatch(read -> read.startsWith(userId + " [[\"" + code + "\"]") && read.contains(roomId)));
    }

    @Test
    public void createChatRoomInEachFormSubscribesSavesAndTellsTheMembers() throws Exception {
        login("1101");
        try (Peer peer = new Peer("1102")) {
            // Four creation forms: plain with members, robot flag 1 with type "helper", extended
            // with three attributes, and a bean.
            String plain = create("plain", "1102");
            Got<String> robot = new Got<>();
            rooms().createChatRoom("robot", "d", "r", null, 1, "helper").listener(robot);
            Got<String> extended = new Got<>();
            rooms().createChatRoom("extended", "d", "r", null, 0, "", "a1", "a2", "a3").listener(extended);
            LYTCChatRoom bean = new LYTCChatRoom();
            bean.setRoomName("bean");
            bean.setOperateId("1101");
            Got<String> fromBean = new Got<>();
            rooms().createChatRoom(bean).listener(fromBean);

            // Each created room must be subscribed and saved as a local room session whose target
            // is the room id.
            for (String roomId : Arrays.asList(plain, robot.get(), extended.get(), fromBean.get())) {
                await(() -> subscribed("1101", roomId));
                assertEquals(roomId, LYTClient.get().getConversationManager().querySySimpleLocalsession(ROOM, roomId).getTo());
            }
            JsonObject info = serverRoom(plain).info;
            assertEquals("desc", info.get("desc").getAsString());
            // Server members are kept in insertion order, the creator first and then the listed
            // member.
            assertEquals(Arrays.asList("1101", "1102"), new ArrayList<>(serverRoom(plain).members.keySet()));
            assertEquals("helper", serverRoom(robot.get()).info.get("robotType").getAsString());
            assertEquals(1, serverRoom(robot.get()).info.get("robotFlag").getAsInt());
            assertEquals("a3", serverRoom(extended.get()).info.get("attr3").getAsString());
            assertEquals("bean", serverRoom(fromBean.get()).info.get("roomName").getAsString());
            // The first message with code 2201 that the peer gets carries the room id in slot 0
            // and the room name in its content.
            JsonArray created = peer.next(2201);
            assertEquals(plain, created.get(0).getAsString());
            assertEquals("plain", content(created).get("roomName").getAsString());
        }
    }

    @Test
    public void deleteChatRoomDissolvesItForEveryMember() throws Exception {
        login("1111");
        String roomId = create("gone", "1112");
        try (Peer peer = new Peer("1112", roomId)) {
            Done done = new Done();
            rooms().deleteChatRoom(roomId).listener(done);
            done.ok();
            // Deleting removes the room on the server, drops the topic and the local session, and
            // sends the peer code 2202 with the room id.
            assertNull(serverRoom(roomId));
            await(() -> !subscribed("1111", roomId));
            assertNull(LYTClient.get().getConversationManager().querySySimpleLocalsession(ROOM, roomId));
            assertEquals(roomId, peer.next(2202).get(0).getAsString());
        }
    }

    @Test
    public void exitChatRoomLeavesItAndTellsTheOthers() throws Exception {
        login("1121");
        String roomId = create("left", "1122");
        try (Peer peer = new Peer("1122", roomId)) {
            Done done = new Done();
            rooms().exitChatRoom(roomId).listener(done);
            done.ok();
            // After leaving, only 1122 stays on the server, and the peer's code 2205 message names
            // the user who left.
            assertEquals(Arrays.asList("1122"), new ArrayList<>(serverRoom(roomId).members.keySet()));
            await(() -> !subscribed("1121", roomId));
            assertEquals("1121", content(peer.next(2205)).get("userId").getAsString());
        }
    }

    @Test
    public void addMembersAndDeleteMembersChangeTheRoom() throws Exception {
        login("1131");
        String roomId = create("team", "1132");
        try (Peer added = new Peer("1133")) {
            Done add = new Done();
            rooms().addMembers(roomId, members("1133")).listener(add);
            add.ok();
            assertTrue(serverRoom(roomId).members.containsKey("1133"));
            // The added user gets code 2203 with the room id.
            assertEquals(roomId, added.next(2203).get(0).getAsString());

            Done delete = new Done();
            // The second argument is the operator id, here the creator 1131.
            rooms().deleteMembers(roomId, "1131", members("1133")).listener(delete);
            delete.ok();
            assertEquals(Arrays.asList("1131", "1132"), new ArrayList<>(serverRoom(roomId).members.keySet()));
        }
    }

    /** The update bean is a subclass of the create bean: each form must update, never create a room. */
    @Test
    public void updateChatRoomInEachFormUpdatesTheRoom() throws Exception {
        login("1141");
        String roomId = create("old");
        // The room count before the updates, compared at the end to show that no update created a
        // room.
        int count = server.area(RoomArea.class).rooms.size();
        // The server's info object is held and read after every update, so each update must change
        // this same object.
        JsonObject info = serverRoom(roomId).info;
        Done first = new Done();
        rooms().updateChatRoom(roomId, "one", "d1", "r1").listener(first);
        first.ok();
        assertEquals("one", info.get("roomName").getAsString());
        Done second = new Done();
        rooms().updateChatRoom(roomId, "two", "d2", "r2", 1, "1141").listener(second);
        second.ok();
        assertEquals(1, info.get("robotFlag").getAsInt());
        Done third = new Done();
        rooms().updateChatRoom(roomId, "three", "d3", "r3", 0, "1141", "x", "y", "z").listener(third);
        third.ok();
        assertEquals("z", info.get("attr3").getAsString());
        LYTUChatRoom bean = new LYTUChatRoom();
        bean.setRoomId(roomId);
        bean.setRoomName("four");
        Done fourth = new Done();
        rooms().updateChatRoom(bean).listener(fourth);
        fourth.ok();
        assertEquals("four", info.get("roomName").getAsString());
        assertEquals(count, server.area(RoomArea.class).rooms.size());
    }

    @Test
    public void updateMemberAndSetReceiveTypeReachTheServer() throws Exception {
        login("1151");
        String roomId = create("prefs");
        LYTUMember member = new LYTUMember();
        member.setRoomId(roomId);
        member.setUserId("1151");
        // Only the user name is set on the member bean, and the server's member record must carry
        // it.
        member.setUserName("Nick");
        Done updated = new Done();
        rooms().updateMember(member).listener(updated);
        updated.ok();
        assertEquals("Nick", serverRoom(roomId).members.get("1151").get("userName").getAsString());

        Done receive = new Done();
        // The value 3 is stored per user on the server, and queryChatRoom then reports it as the
        // room's receive type.
        rooms().setReceiveType(roomId, 3).listener(receive);
        receive.ok();
        assertEquals(Integer.valueOf(3), serverRoom(roomId).receiveTypes.get("1151"));
        Got<List<LYTChatRoom>> list = new Got<>();
        rooms().queryChatRoom().listener(list);
        LYTChatRoom room = list.get().get(0);
        assertEquals(roomId, room.getRoomId());
        assertEquals(3, room.getReceiveType());
        assertEquals(ROOM, room.getChatType());
    }

    @Test
    public void queryIndividChatRoomSavesAndSubscribesTheRooms() throws Exception {
        // The room is created on the server by 1162, with 1161 as a member, before 1161 logs in.
        String roomId = call("createRoom", "{\"roomName\":\"earlier\",\"operateId\":\"1162\",\"members\":[{\"userId\":\"1161\"}]}")
                .get("data").getAsString();
        login("1161");
        Got<List<LYTChatRoom>> list = new Got<>();
        // The query returns the room, subscribes its topic and saves it, so localChatRoomList
        // later gives its name.
        rooms().queryIndividChatRoom().listener(list);
        assertEquals(roomId, list.get().get(0).getRoomId());
        await(() -> subscribed("1161", roomId));
        Got<List<LYTChatRoom>> local = new Got<>();
        rooms().localChatRoomList().listener(local);
        assertEquals("earlier", local.get().get(0).getRoomName());
    }

    @Test
    public void memberAndRoomQueriesAnswerTheCallerOrTheServersErrorCode() throws Exception {
        login("1171");
        String roomId = create("asked", "1172");
        Got<List<LYTChatMember>> members = new Got<>();
        rooms().queryMembersInfo(roomId).listener(members);
        assertEquals("[1171, 1172]", ids(members.get()));
        Got<LYTMemberInfo> member = new Got<>();
        rooms().queryMemberInfo(roomId, "1172").listener(member);
        assertEquals(Long.valueOf(1172), member.get().getUserId());
        Got<LYTCChatRoom> info = new Got<>();
        // The room's remark comes back as the rules text given at creation.
        rooms().queryChatRoomInfo(roomId, 1).listener(info);
        LYTCChatRoom room = info.get();
        assertEquals("asked", room.getRoomName());
        assertEquals("rules", room.getRemark());
        assertEquals("[1171, 1172]", ids(room.getMembers()));

        Got<List<LYTChatMember>> noMembers = new Got<>();
        // "404" names no room, so each of the three queries fails with RoomArea.NO_ROOM.
        rooms().queryMembersInfo("404").listener(noMembers);
        assertEquals(RoomArea.NO_ROOM, ((LYTError) noMembers.error()).getErrorCode());
        Got<LYTMemberInfo> noMember = new Got<>();
        rooms().queryMemberInfo("404", "1172").listener(noMember);
        assertEquals(RoomArea.NO_ROOM, ((LYTError) noMember.error()).getErrorCode());
        Got<LYTCChatRoom> noInfo = new Got<>();
        rooms().queryChatRoomInfo("404", 1).listener(noInfo);
        assertEquals(RoomArea.NO_ROOM, ((LYTError) noInfo.error()).getErrorCode());
    }

    @Test
    public void inviteMemberAndInviteHandleReachTheOtherUser() throws Exception {
        login("1181");
        String roomId = create("club");
        try (Peer peer = new Peer("1182")) {
            Done invite = new Done();
            rooms().inviteMember(roomId, "1182", "join us").listener(invite);
            invite.ok();
            // The invitation the peer gets with code 2401 names the inviter and carries the
            // remark.
            JsonObject invitation = content(peer.next(2401));
            assertEquals("1181", invitation.get("userId").getAsString());
            assertEquals("join us", invitation.get("remark").getAsString());
            Done answer = new Done();
            // The reply to an invitation reaches the same peer with code 2402, with state 1 and
            // its remark.
            rooms().inviteHandle("1182", "club", roomId, 1, "gladly").listener(answer);
            answer.ok();
            JsonObject handled = content(peer.next(2402));
            assertEquals(1, handled.get("state").getAsInt());
            assertEquals("gladly", handled.get("remark").getAsString());
        }
    }

    @Test
    public void pushedRoomEventsReachTheListenerAndAreAcknowledged() throws Exception {
        login("1191");
        listenToRooms();
        // Room made by 1192 with 1191 as member; the client learns of it only through a push.
        String roomId = call("createRoom", "{\"roomName\":\"theirs\",\"operateId\":\"1192\",\"members\":[{\"userId\":\"1191\"}]}")
                .get("data").getAsString();
        await(() -> events.contains("room " + roomId + " theirs") && subscribed("1191", roomId));
        // Every pushed change must show up in the listener and be acknowledged on sdk_read with
        // that push's code.
        awaitAck("1191", 2201, roomId);
        String room = "{\"roomId\":\"" + roomId + "\"";

        call("addMembersToRoom", room + ",\"members\":[{\"userId\":\"1193\"}]}");
        await(() -> events.contains("add " + roomId + " [1193]"));
        awaitAck("1191", 2203, roomId);
        call("deleteMembersToRoom", room + ",\"members\":[{\"userId\":\"1193\"}]}");
        await(() -> events.contains("del " + roomId + " [1193]"));
        awaitAck("1191", 2204, roomId);
        call("exitChatRoom", room + ",\"userId\":\"1192\"}");
        // Another member leaving reaches the listener as a member deletion of [1192].
        await(() -> events.contains("del " + roomId + " [1192]"));
        awaitAck("1191", 2205, roomId);
        call("updateRoom", room + ",\"roomName\":\"renamed\"}");
        await(() -> events.contains("room " + roomId + " renamed"));
        awaitAck("1191", 2206, roomId);

        // Removing the client's own user drops the topic, and adding it back subscribes it again.
        call("deleteMembersToRoom", room + ",\"members\":[{\"userId\":\"1191\"}]}");
        await(() -> !subscribed("1191", roomId));
        call("addMembersToRoom", room + ",\"members\":[{\"userId\":\"1191\"}]}");
        await(() -> subscribed("1191", roomId));
        // Deleting the room by GET ends with a "gone" event, no subscription, and an
        // acknowledgement with code 2202.
        call("deleteToRoom?roomId=" + roomId, null);
        await(() -> events.contains("gone " + roomId) && !subscribed("1191", roomId));
        awaitAck("1191", 2202, roomId);
    }
}
