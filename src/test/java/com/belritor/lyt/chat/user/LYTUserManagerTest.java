/*
 * Drives the chat client's user manager against a stub server under Robolectric. Each test logs in
 * as its own user id, calls a manager method, and checks either the listener outcome through the
 * Done and Got helpers or what the stub stored in its user-area settings. The pushed-events test
 * registers a RecordingObserver that turns each callback into a short string in the shared events
 * list. It then publishes raw pushes on the user's, company's and token channels and compares the
 * list with an expected set. The helpers fetch the manager through LYTClient.get() on every call,
 * and setUp refreshes server before every test.
 */
package com.belritor.lyt.chat.user;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.COMPANY;
import static com.belritor.lyt.chat.ImTestSupport.SECRET;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static com.belritor.lyt.chat.ImTestSupport.history;
import static com.belritor.lyt.chat.ImTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.ImTestSupport.Done;
import com.belritor.lyt.chat.ImTestSupport.Got;
import com.belritor.lyt.chat.ImTestSupport.Peer;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTMUserInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinHandleChatRoom;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.user.LYTFStrange;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.belritor.lyt.chat.exception.LYTError;
import com.belritor.lyt.chat.manager.LYTUserManager;
import com.belritor.lyt.chat.manager.observer.LYTUserObserver;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;
import stubserver.UserArea;

@RunWith(RobolectricTestRunner.class)
public class LYTUserManagerTest {
    /**
     * Static so the static helpers setting and call can reach it; setUp reassigns it before every
     * test, so each test sees whatever ImTestSupport.server() returns at that point.
     */
    private static StubServer server;
    /**
     * RecordingObserver callbacks fill this list; a copy-on-write list lets those adds run
     * alongside the test thread's containsAll and size checks without a concurrent-modification
     * failure.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    @Before
    public void setUp() throws Exception {
        server = ImTestSupport.server();
    }

    private static LYTUserManager users() {
        return LYTClient.get().getUserManager();
    }

    /**
     * Looks up what the stub stored for a request, keyed by the request path, a space and the user
     * id, e.g. "changeAppRunStatus 1211".
     */
    private static JsonObject setting(String path, String userId) {
        return server.area(UserArea.class).settings.get(path + " " + userId);
    }

    /**
     * Joins the listed stranger ids with single spaces and trims the tail, so one stranger gives
     * "1202" and an empty list gives "", matching the assertions below.
     */
    private static String strangers() {
        Got<List<LYTFStrange>> list = new Got<>();
        users().getStrange().listener(list);
        StringBuilder ids = new StringBuilder();
        list.get().forEach(strange -> ids.append(strange.getUserId()).append(' '));
        return ids.toString().trim();
    }

    /**
     * Issues a plain GET to the stub's /im/ endpoint and returns the body decoded as UTF-8;
     * try-with-resources closes the stream even if reading fails.
     */
    private static String call(String pathAndQuery) throws Exception {
        try (java.io.InputStream in = new URL(server.baseUrl() + "/im/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void strangersAreAddedListedCheckedAndRemoved() throws Exception {
        login("1201");
        Done add = new Done();
        users().setStrange("1202").listener(add);
        add.ok();
        assertEquals("1202", strangers());
        // isStrange is polled until true instead of read once; removal is checked the same way
        // below.
        await(() -> users().isStrange("1202"));

        Done remove = new Done();
        users().delStrange("1202").listener(remove);
        remove.ok();
        assertEquals("", strangers());
        await(() -> !users().isStrange("1202"));
    }

    @Test
    public void appRunStatusPushTokenAndReceiveTypeReachTheServer() throws Exception {
        login("1211");
        Done status = new Done();
        users().changeAppRunStatus(1).listener(status);
        status.ok();
        // The body the stub stored for this path and user must carry isBackground 1 as passed,
        // plus a version field.
        assertEquals(1, setting("changeAppRunStatus", "1211").get("isBackground").getAsInt());
        assertEquals("1.0.7", setting("changeAppRunStatus", "1211").get("version").getAsString());
        // Adding the path to failing makes the stub answer it with an error, which reaches the
        // listener as an LYTError with code 500. The finally clears the list so the token and
        // receive-type calls below are not failed, even if this assertion throws.
        server.failing.add("im/changeAppRunStatus");
        try {
            Done failed = new Done();
            users().changeAppRunStatus(0).listener(failed);
            assertEquals(500, ((LYTError) failed.error()).getErrorCode());
        } finally {
            server.failing.clear();
        }

        Done token = new Done();
        users().updatePushDeviceToken("device-7", "Xiaomi").listener(token);
        token.ok();
        JsonObject device = setting("updatePushDeviceToken", "1211");
        assertEquals("device-7", device.get("deviceToken").getAsString());
        assertEquals("Xiaomi", device.get("manufacture").getAsString());

        Done receive = new Done();
        users().setUserReceiveType(2).listener(receive);
        receive.ok();
        assertEquals(2, setting("userReceiveType", "1211").get("receiveType").getAsInt());
    }

    @Test
    public void updateUserInfoRenamesTheStoredMessagesOfThatUser() throws Exception {
        login("1221");
        try (Peer peer = new Peer("1222")) {
            // The peer sends one text to 1221 in the session id the client derives for 1222. The
            // wait ensures the text is in local history before try-with-resources closes the peer.
            peer.sendText(LYTMessage.ChatType.Chat.ordinal(), "1221", LYTClient.get().getChatManager().createSessionId("1222"), "hello");
            await(() -> history(LYTMessage.ChatType.Chat.ordinal(), "1222").size() == 1);
        }
        LYTUserInfo info = new LYTUserInfo();
        info.id = "1222";
        info.name = "Ann";
        info.iocn = "ann.png";
        // updateUserInfo takes no listener here, so the new sender name on the stored message is
        // awaited rather than checked at once.
        users().updateUserInfo(info);
        await(() -> "Ann".equals(history(LYTMessage.ChatType.Chat.ordinal(), "1222").get(0).getLytObject().getName()));
    }

    /** Pushes the server holds no cause for are published here as it would; a second login it makes itself. */
    @Test
    public void pushedUserEventsReachTheUserObserver() throws Exception {
        login("1231");
        users().registerObserver(new RecordingObserver(events));
        // The three channels the pushes are published on: the user's own, the company's under
        // ant/, and one named by the client's token under ant/.
        String user = APPKEY + "/1231";
        String company = APPKEY + "/ant/" + COMPANY;
        String token = APPKEY + "/ant/" + LYTClient.get().getChatConfigPrivate().getToken();
        // Publishing waits until the client has subscribed to the company and token channels, so
        // the pushes below have a subscriber to reach.
        await(() -> server.isSubscribed("1231", company) && server.isSubscribed("1231", token));
        server.publish(user, "[[2601],[\"1231\",\"\",\"{\\\"targetId\\\":\\\"r9\\\",\\\"receiveType\\\":3}\"]]");
        server.publish(company, "[[2100],[\"1231\",\"frozen\"]]");
        server.publish(company, "[[2110],[\"1231\",\"{}\"]]");
        server.publish(company, "[[2301],[\"1231\",\"7\"]]");
        server.publish(token, "[[2111],[\"1231\",\"\"]]");
        server.publish(user, "[[2401],[\"r9\",\"\",\"{\\\"userId\\\":\\\"1232\\\",\\\"handleId\\\":\\\"1231\\\"}\"]]");
        server.publish(user, "[[2402],[\"r9\",\"\",\"{\\\"userId\\\":\\\"1232\\\",\\\"state\\\":1}\"]]");
        server.publish(user, "[[2201],[\"r9\",\"\",\"{\\\"roomId\\\":\\\"r9\\\",\\\"roomName\\\":\\\"new\\\"}\"]]");
        server.publish(user, "[[2501],[\"g9\",\"\",\"{\\\"groupId\\\":\\\"g9\\\",\\\"groupName\\\":\\\"team\\\"}\"]]");
        // The getToken request for the same user is what leads to the offline entry in the
        // expected list.
        call("getToken?appkey=" + APPKEY + "&appSecret=" + SECRET + "&userId=1231");

        List<String> expected = Arrays.asList("receiveType r9 3", "state 1231 frozen", "info 2110", "structure 7", "password 1231",
                "join 1232 1231", "answer 1232 1", "room r9 new",
                "offline 1231");
        await(() -> events.containsAll(expected));
        // Together with containsAll, the size check means no callback outside the expected nine
        // fired, so the group push must not reach onCreateGroup.
        assertEquals(expected.size(), events.size());
        // The room and group pushes must also leave the client subscribed to the r9 and g9
        // channels.
        await(() -> server.isSubscribed("1231", APPKEY + "/r9") && server.isSubscribed("1231", APPKEY + "/g9"));
    }

    /**
     * Turns each callback into one short string, a keyword followed by the fields the test checks,
     * and appends it to the list it was given; onCreateGroup records only its keyword.
     */
    private static final class RecordingObserver implements LYTUserObserver {
        private final List<String> events;

        RecordingObserver(List<String> events) {
            this.events = events;
        }

        @Override
        public void updateReceiveType(String receiptId, int type) {
            events.add("receiveType " + receiptId + " " + type);
        }

        @Override
        public void updateStructure(String structure) {
            events.add("structure " + structure);
        }

        @Override
        public void updateUserInfo(String type, LYTMUserInfo info) {
            events.add("info " + type);
        }

        @Override
        public void updatePassword(String sid) {
            events.add("password " + sid);
        }

        @Override
        public void userState(String sid, String userReason) {
            events.add("state " + sid + " " + userReason);
        }

        @Override
        public void forcingUsersOutOfLine(String sid) {
            events.add("offline " + sid);
        }

        @Override
        public void onJoinHandleChatRoom(LYTJoinHandleChatRoom join) {
            events.add("answer " + join.getUserId() + " " + join.getState());
        }

        @Override
        public void onJoinChatRoom(LYTJoinChatRoom join) {
            events.add("join " + join.getUserId() + " " + join.getHandleId());
        }

        @Override
        public void onCreateChatRoom(LYTCChatRoom chatRoom) {
            events.add("room " + chatRoom.getRoomId() + " " + chatRoom.getRoomName());
        }

        @Override
        public void onCreateGroup(LYTCChatRoom chatRoom) {
            events.add("group");
        }
    }
}
