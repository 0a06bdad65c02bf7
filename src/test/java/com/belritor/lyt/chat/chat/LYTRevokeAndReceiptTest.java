/*
 * End-to-end tests of revoking messages and of read receipts, in both directions, against the stub
 * server. The helpers do three things: send a text and wait until its history row is marked
 * successful, list the message types in a history, and parse the JSON body that a published
 * message carries in slot 11. Revokes are checked through "revoke 1" and "revoke 0" events, the
 * 1014 body the peer receives and the 1014 rows left in history. Receipts are checked through the
 * 1011 body, payloads on the sdk_read topic and the unread totals.
 */
package com.belritor.lyt.chat.chat;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static com.belritor.lyt.chat.ImTestSupport.history;
import static org.junit.Assert.assertEquals;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZNormalFileMessageBody;
import com.belritor.lyt.chat.manager.LYTChatManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ImArea;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LYTRevokeAndReceiptTest {
    private static final int CHAT = LYTMessage.ChatType.Chat.ordinal();

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    /**
     * Looks the chat manager up from the client singleton on every call instead of holding it in a
     * field.
     */
    private static LYTChatManager chat() {
        return LYTClient.get().getChatManager();
    }

    /** Sends a text and waits for the server's receipt on it. */
    static LYTMessage sendText(String text, String to) {
        LYTMessage message = LYTMessage.createTxtSendMessage(text, to);
        chat().sendMessage(message);
        // The wait ends once the history with the recipient holds a row with this message id whose
        // isSuccess flag is 1. That flag is the sign that the server's receipt was applied.
        await(() -> history(CHAT, to).stream().anyMatch(m -> m.getMsgId().equals(message.getMsgId()) && m.getLytObject().getIsSuccess() == 1));
        return message;
    }

    /**
     * Maps each message to its type string, such as "1001" for the texts and "1014" for the revoke
     * rows asserted below.
     */
    static List<String> types(List<LYTMessage> messages) {
        List<String> types = new ArrayList<>();
        for (LYTMessage message : messages) {
            types.add(LYTMessage.getMessageType(message));
        }
        return types;
    }

    static JsonObject body(JsonArray slots) {
        // Reads slot 11 as a string and parses it as a JSON object. It throws on a plain text body
        // like the one a 1001 text carries.
        return JsonParser.parseString(slots.get(11).getAsString()).getAsJsonObject();
    }

    @Test
    public void revokesWithinTwoMinutesRemoveTheMessageOnBothSides() throws Exception {
        ImTestSupport.login("5301");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5302")) {
            Events events = Events.listen();
            LYTMessage message = sendText("oops", "5302");
            // Takes the text off the peer's queue, so the next nextMessage returns the revoke.
            peer.nextMessage();

            chat().revokeMessage(CHAT, "5302", message.getMsgId());

            events.await("revoke 1");
            JsonObject revoke = body(peer.nextMessage());
            assertEquals("1014", revoke.get("messageType").getAsString());
            assertEquals(message.getMsgId(), revoke.get("messageId").getAsString());
            // After a successful revoke, the history holds only a 1014 row where the text was.
            await(() -> types(history(CHAT, "5302")).equals(Arrays.asList("1014")));

            String conversationId = message.conversationId();
            String peerMessage = peer.send("1001", CHAT, "5301", conversationId, "mine, sorry");
            events.await("received 1001");
            // The peer revokes its own text. The client raises a second "revoke 1" and stores a
            // second 1014 row.
            peer.send("1014", CHAT, "5301", conversationId, "{\"messageId\":\"" + peerMessage + "\"}");
            events.await("revoke 1", 2);
            await(() -> types(history(CHAT, "5302")).equals(Arrays.asList("1014", "1014")));

            // A revoke for an id the client never stored still leaves a 1014 row, as the
            // four-entry history below shows.
            peer.send("1014", CHAT, "5301", conversationId, "{\"messageId\":\"never-stored\"}");
            peer.sendText(CHAT, "5301", conversationId, "after");
            await(() -> types(history(CHAT, "5302")).equals(Arrays.asList("1014", "1014", "1014", "1001")));
            events.await("received 1001", 2);
            // Exactly two "revoke 1" events were raised, so the revoke of the unknown id raised
            // none.
            assertEquals(2, events.events.stream().filter("revoke 1"::equals).count());
        }
    }

    @Test
    public void revokeRefusedForAMessageTheServerDatedOverTwoMinutesAgo() throws Exception {
        ImArea im = ImTestSupport.server().area(ImArea.class);
        ImTestSupport.login("5311");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5312")) {
            Events events = Events.listen();
            LYTMessage message;
            // The stub dates messages 121 seconds early, just past two minutes. The offset is
            // reset in finally so that later sends get the current time.
            im.clockOffset = -121000;
            try {
                message = sendText("too late", "5312");
            } finally {
                im.clockOffset = 0;
            }
            peer.nextMessage();

            chat().revokeMessage(CHAT, "5312", message.getMsgId());
            // "revoke 0" marks the refusal. The peer's next message is "next" and not a revoke,
            // and the history still holds both texts.
            events.await("revoke 0");

            sendText("next", "5312");
            assertEquals("next", peer.nextMessage().get(11).getAsString());
            assertEquals(Arrays.asList("1001", "1001"), types(history(CHAT, "5312")));
        }
    }

    @Test
    public void fileMissingOnDiskEndsInTheErrorStateAndIsRevokedLocallyOnly() throws Exception {
        ImTestSupport.login("5321");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5322")) {
            Events events = Events.listen();
            LYTZNormalFileMessageBody file = new LYTZNormalFileMessageBody();
            file.setLocalUrl("/no/such/file.pdf");
            // Events.message wraps the file body, whose local path does not exist, in a message to
            // 5322.
            LYTMessage message = Events.message(file, "5322", CHAT);
            chat().sendMessage(message);

            // The send fails before anything reaches the peer, and the stored row ends in
            // SEND_ERROR.
            events.await("changed " + LYTChatManager.SendState.SEND_ERROR.ordinal());
            assertEquals(LYTChatManager.SendState.SEND_ERROR.ordinal(), history(CHAT, "5322").get(0).getSendState());

            chat().revokeMessage(message);
            // Revoking by message object returns the same message with "revoke 0". The peer's next
            // message is "after", so nothing was published for the revoke.
            assertEquals(message, events.await("revoke 0"));
            sendText("after", "5322");
            assertEquals("after", peer.nextMessage().get(11).getAsString());
        }
    }

    @Test
    public void readReceiptsAndTheReadMaxGoBothWays() throws Exception {
        StubServer server = ImTestSupport.server();
        List<String> reads = new CopyOnWriteArrayList<>();
        // Records every payload the client publishes on the sdk_read topic, whichever user sent
        // it.
        server.onTopic("sdk_read", (user, payload) -> reads.add(payload));
        ImTestSupport.login("5331");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5332")) {
            Events events = Events.listen();
            String conversationId = chat().createSessionId("5332");
            String peerMessage = peer.send("1001", CHAT, "5331", conversationId, "read me");
            LYTMessage received = events.await("received 1001");
            // The peer's text is the one unread message across all conversations.
            assertEquals(1, LYTClient.get().getConversationManager().getAllConverstaionUnreadMeaagageCount());

            chat().sendReadReceiptMessage(LYTMessage.createReadReceiptMessage(received.getMsgId(), received.getChatIndex(), "5332"));
            JsonObject receipt = body(peer.nextMessage());
            assertEquals("1011", receipt.get("messageType").getAsString());
            assertEquals(peerMessage, receipt.get("messageId").getAsString());

            chat().resetMessageCountById(CHAT, "5332");
            // The exact payload expected on sdk_read after the reset. It holds the app key, this
            // user and the conversation id. After it is published the unread total is 0.
            String readMax = "[[\"1001\"],[\"3\",\"" + APPKEY + "\",\"5331\",\"" + conversationId + "\",1,\"\"]]";
            await(() -> reads.contains(readMax));
            assertEquals(0, LYTClient.get().getConversationManager().getAllConverstaionUnreadMeaagageCount());

            LYTMessage mine = sendText("burn after reading", "5332");
            // A 1011 receipt from the peer for the client's own text, with chatIndex 2. The client
            // raises "read" and removes that text from its local history.
            peer.send("1011", CHAT, "5331", conversationId, "{\"messageId\":\"" + mine.getMsgId() + "\",\"chatIndex\":2}");
            events.await("read");
            await(() -> history(CHAT, "5332").stream().noneMatch(m -> m.getMsgId().equals(mine.getMsgId())));
        }
    }
}
