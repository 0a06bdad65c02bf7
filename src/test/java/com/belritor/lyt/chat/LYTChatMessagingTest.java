/*
 * Exercises text messaging end to end against a stub server: one-to-one sends and receipts,
 * incoming text, AT messages, chat rooms, send failures, and local history, search, unread counts
 * and conversation deletion. Each test logs in an account, usually opens an ImTestSupport.Peer for
 * the other side, and drives the SDK through its chat and conversation managers. One
 * LYTMessageListener records state changes and received messages into two lists. Sending and
 * delivery finish asynchronously, so the tests poll those lists with await. Frames the peer reads
 * are JSON arrays whose slots the assertions index: 0 the chat type, 6 the sender, 8 the
 * conversation id and 11 the text.
 */
package com.belritor.lyt.chat;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static com.belritor.lyt.chat.ImTestSupport.history;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZTextMessageBody;
import com.belritor.lyt.chat.bean.session.LYTConversationInfo;
import com.belritor.lyt.chat.chat.Events;
import com.belritor.lyt.chat.listener.LYTMessageListener;
import com.belritor.lyt.chat.manager.LYTChatManager;
import com.belritor.lyt.chat.manager.LYTConversationManager;
import com.belritor.lyt.chat.manager.callback.LYTRetrievalMessageCallback;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LYTChatMessagingTest {
    /**
     * Enum ordinals, because listener callbacks, frame slots and getSendState carry these states
     * and chat types as plain ints.
     */
    private static final int CHAT = LYTMessage.ChatType.Chat.ordinal();
    private static final int ROOM = LYTMessage.ChatType.ChatRoom.ordinal();
    private static final int SENDING = LYTChatManager.SendState.SEND_IN.ordinal();
    private static final int SENT = LYTChatManager.SendState.SEND_SUCCESS.ordinal();
    private static final int FAILED = LYTChatManager.SendState.SEND_ERROR.ordinal();

    /**
     * Listener callbacks write these lists while the test thread polls them, so both are
     * copy-on-write lists that can be read while another thread appends. states keeps every
     * onMessageChanged state in arrival order, so a test can assert an exact sequence such as
     * [SENDING, SENT].
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<LYTMessage> received = new CopyOnWriteArrayList<>();

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    /**
     * Only onMessageReceived and onMessageChanged record anything; the other callbacks ignore
     * their events.
     */
    private final LYTMessageListener listener = new LYTMessageListener() {
        @Override
        public void onMessageReceived(LYTMessage message) {
            received.add(message);
        }

        @Override
        public void onMessageChanged(LYTMessage message, int state) {
            states.add(state);
        }

        @Override
        public void onChatOffLineMessage(LYTMessage message) {
        }

        @Override
        public void onSyChatMessage() {
        }

        @Override
        public void onReadMessage(LYTMessage message) {
        }

        @Override
        public void onRevokeMessage(LYTMessage message, int revokeType, int isRead) {
        }

        @Override
        public void onMassAidesMessage(LYTMessage message) {
        }

        @Override
        public void onCmdMessageReceived(String action, LYTMessage message) {
        }
    };

    /** The chat manager, with this test's listener on it. */
    private LYTChatManager chat() {
        LYTChatManager chat = LYTClient.get().getChatManager();
        // The listener is registered before the manager is returned, so only events after a test's
        // first chat() call are recorded; tests call it before the send or receive they check.
        chat.addMessageListener(listener);
        return chat;
    }

    /**
     * The returned object is the message that was sent, so its conversationId can be compared with
     * what the peer receives. It goes through LYTClient directly, so calling it does not register
     * the listener.
     */
    private static LYTMessage send(String text, String to, int chatType) {
        LYTMessage message = LYTMessage.createTxtSendMessage(text, to);
        message.setChatType(chatType);
        LYTClient.get().getChatManager().sendMessage(message);
        return message;
    }

    private static String text(LYTMessage message) {
        // Assumes a text body; a message with any other body type throws ClassCastException here.
        return ((LYTZTextMessageBody) message.getLytObject().getLytzMessageBody()).getText();
    }

    private static List<String> texts(List<LYTMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (LYTMessage message : messages) {
            texts.add(text(message));
        }
        return texts;
    }

    private static List<LYTConversationInfo> conversations() {
        AtomicReference<List<LYTConversationInfo>> list = new AtomicReference<>();
        // The query answers through a callback, so the list is handed over through an
        // AtomicReference and the caller polls until it is set; onError records nothing, so a
        // failed query shows up only as await giving up.
        LYTClient.get().getConversationManager().queryLocalsession().querConversationInfolistener(new LYTValueCallBack<List<LYTConversationInfo>>() {
            @Override
            public void onSuccess(List<LYTConversationInfo> infos) {
                list.set(infos);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        await(() -> list.get() != null);
        return list.get();
    }

    @Test
    public void textSentOneToOneReachesThePeerAndTakesTheServersReceipt() throws Exception {
        ImTestSupport.login("2001");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("2002")) {
            // This listener removes itself from inside its own first callback; the exact [SENDING,
            // SENT] assertion below then checks that the test's listener, registered next, still
            // receives both states.
            LYTClient.get().getChatManager().addMessageListener(new Events() {
                @Override
                public void onMessageChanged(LYTMessage message, int state) {
                    LYTClient.get().getChatManager().removeMessageListener(this);
                }
            });
            chat();
            LYTMessage message = send("hello peer", "2002", CHAT);

            await(() -> states.contains(SENT));
            // Waiting on SENT and then comparing the whole list checks that SENDING came first and
            // that nothing else, such as FAILED, was reported.
            assertEquals(Arrays.asList(SENDING, SENT), states);
            JsonArray slots = peer.nextMessage();
            assertEquals("hello peer", slots.get(11).getAsString());
            assertEquals("2001", slots.get(6).getAsString());
            assertEquals(message.conversationId(), slots.get(8).getAsString());
            // Slot 9 must be 1, and slot 10 carries the server's time for the message, which the
            // stored copy is expected to take over.
            assertEquals(1, slots.get(9).getAsLong());
            long serverTime = slots.get(10).getAsLong();
            // The stored record may lag the callback, so it is polled until it shows success
            // (isSuccess 1) and the server's time in place of the local creation time.
            await(() -> {
                LYTMessage stored = history(CHAT, "2002").get(0);
                return stored.getLytObject().getIsSuccess() == 1 && stored.getMsgTime() == serverTime;
            });
            assertEquals(SENT, history(CHAT, "2002").get(0).getSendState());
        }
    }

    @Test
    public void textFromThePeerIsReceivedStoredAndListedUnread() throws Exception {
        ImTestSupport.login("2011");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("2012")) {
            // The conversation id is computed locally from the peer account before anything
            // arrives, so the peer can address its frame to the same conversation the client files
            // it under.
            String conversationId = chat().createSessionId("2012");

            peer.sendText(CHAT, "2011", conversationId, "hi there");

            await(() -> received.size() == 1);
            LYTMessage message = received.get(0);
            assertEquals("hi there", text(message));
            assertEquals("2012", message.getFrom());
            // The first message in a new conversation gets chat index 1, and the conversation's
            // msgCount of 1 counts that one incoming text.
            assertEquals(1, message.getChatIndex());
            assertEquals(Arrays.asList("hi there"), texts(history(CHAT, "2012")));
            List<LYTConversationInfo> list = conversations();
            assertEquals(1, list.size());
            assertEquals(conversationId, list.get(0).getId());
            assertEquals(1, list.get(0).getMsgCount());
        }
    }

    @Test
    public void atMessagesOfAOneToOneChatAreFoundAndMarkedByThePeerAccount() throws Exception {
        ImTestSupport.login("2051");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("2052")) {
            // The body is an AT list naming the logged-in account 2051; send returns the message
            // id so it can be matched in the AT queries.
            String msgId = peer.send("1006", CHAT, "2051", chat().createSessionId("2052"), "[{\"type\":\"1112\",\"ids\":[\"2051\"]}]");
            await(() -> received.size() == 1);

            // Both AT lookups take the peer account rather than the conversation id, and state 0
            // matches the message as it arrived.
            assertEquals(msgId, chat().getATMessageByATState(CHAT, "2052", 0).get(0).getMsgId());
            assertEquals(msgId, chat().getATMessageByATState2(CHAT, "2052", 0).get(0).getMsgId());
            chat().updateAtState(CHAT, "2052", msgId, 1);
            // The update is applied asynchronously, so the stored message is polled until its AT
            // state reads 1.
            await(() -> history(CHAT, "2052").get(0).getLytObject().getAtState() == 1);
        }
    }

    @Test
    public void chatRoomTextGoesToTheRoomAndComesFromIt() throws Exception {
        StubServer server = ImTestSupport.server();
        ImTestSupport.login("2021");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("2022", "room21")) {
            // The room topic is APPKEY/room21. Waiting until the stub server reports the
            // subscription means the welcome sent later has a subscriber on the client side.
            LYTClient.get().getMQTTManager().subscribeRoom("room21");
            await(() -> server.isSubscribed("2021", APPKEY + "/room21"));
            chat();

            send("hello room", "room21", ROOM);
            await(() -> states.contains(SENT));
            JsonArray slots = peer.nextMessage();
            assertEquals("hello room", slots.get(11).getAsString());
            // Slot 0 holds the chat type, so this checks that the frame went out as a room
            // message.
            assertEquals(ROOM, slots.get(0).getAsInt());

            // For a room frame the peer uses the room name as both target and conversation.
            peer.sendText(ROOM, "room21", "room21", "welcome");
            await(() -> received.size() == 1);
            assertEquals("welcome", text(received.get(0)));
            // Room history is keyed by the room name and lists the sent text before the received
            // one.
            assertEquals(Arrays.asList("hello room", "welcome"), texts(history(ROOM, "room21")));
        }
    }

    @Test
    public void textSentWhileTheBrokerIsDownEndsInTheErrorState() throws Exception {
        StubServer server = ImTestSupport.server();
        ImTestSupport.login("2031");
        chat();
        // Stopping the broker and waiting for the client to notice makes the send start while
        // disconnected, instead of racing the disconnect.
        server.stopBroker();
        try {
            await(() -> !LYTClient.get().getMQTTManager().isConnected());

            send("anyone?", "2032", CHAT);

            await(() -> states.contains(FAILED));
            assertEquals(Arrays.asList(SENDING, FAILED), states);
            assertEquals(FAILED, history(CHAT, "2032").get(0).getSendState());
        } finally {
            // The broker is restarted even when an assertion fails, so it is running again after
            // this test.
            server.startBroker();
        }
    }

    @Test
    public void textTooLongForTheBrokerEndsInTheErrorState() throws Exception {
        ImTestSupport.login("2051");
        chat();
        // 10000 characters; the test expects this size to be refused on the way to the broker, and
        // the refusal must surface as SENDING then FAILED rather than as a thrown exception.
        char[] text = new char[10000];
        Arrays.fill(text, 'a');

        send(new String(text), "2052", CHAT);

        await(() -> states.contains(FAILED));
        assertEquals(Arrays.asList(SENDING, FAILED), states);
    }

    @Test
    public void localHistorySearchUnreadCountsAndDeletingAConversation() throws Exception {
        ImTestSupport.login("2041");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("2042")) {
            String conversationId = chat().createSessionId("2042");
            peer.sendText(CHAT, "2041", conversationId, "first note");
            peer.sendText(CHAT, "2041", conversationId, "second words");
            await(() -> received.size() == 2);
            // The reply follows the two received texts, so history order, search and unread counts
            // are checked over a mix of incoming and outgoing messages.
            send("my reply", "2042", CHAT);
            await(() -> states.contains(SENT));

            assertEquals(Arrays.asList("first note", "second words", "my reply"), texts(history(CHAT, "2042")));
            AtomicReference<List<LYTMessage>> found = new AtomicReference<>();
            // Of the three texts only "second words" contains the keyword, so exactly that one
            // must come back; the result arrives through a callback and is handed over as in
            // conversations().
            chat().retrievalMessage(CHAT, "2042", "words").listener(new LYTRetrievalMessageCallback<List<LYTMessage>>() {
                @Override
                public void onSuccess(List<LYTMessage> messages) {
                    found.set(messages);
                }

                @Override
                public void onError(Throwable error) {
                }
            });
            await(() -> found.get() != null);
            assertEquals(Arrays.asList("second words"), texts(found.get()));

            LYTConversationManager conversations = LYTClient.get().getConversationManager();
            // Both counts are 2: the two incoming texts are unread, and the client's own reply is
            // not counted.
            assertEquals(2, conversations().get(0).getMsgCount());
            assertEquals(2, conversations.getAllConverstaionUnreadMeaagageCount());
            // The reset takes the chat type and peer account and is applied asynchronously, so the
            // test polls until the total drops to 0.
            chat().resetMessageCountById(CHAT, "2042");
            await(() -> conversations.getAllConverstaionUnreadMeaagageCount() == 0);

            // With true passed, the stored messages are expected to go too, which the empty
            // history check below confirms; the call itself must report true.
            assertTrue(conversations.deleteCONVRById(conversationId, true));
            assertEquals(0, conversations().size());
            assertEquals(0, history(CHAT, "2042").size());
        }
    }
}
