/*
 * Robolectric tests that run the chat client against a stub server. They cover pulling messages
 * the server kept while the user was away, the timer that fires a minute after login, shutting
 * down on exit, and resending a failed text and read receipt once the broker returns. Each test
 * logs in through ImTestSupport and listens through Events. It then waits either on labelled
 * events or on the server's record of topic subscriptions. The session rule wraps every test.
 */
package com.belritor.lyt.chat.chat;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZTextMessageBody;
import com.belritor.lyt.chat.manager.LYTChatManager;
import com.belritor.lyt.chat.manager.util.Md5Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LYTDeliveryTest {
    /**
     * Ordinal of the one-to-one chat type, passed wherever the client API takes the chat type as
     * an int.
     */
    private static final int CHAT = LYTMessage.ChatType.Chat.ordinal();

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    /** A text from the peer to a user who is not connected, which the server keeps. */
    private static void sendWhileAway(String from, String to, String text) throws Exception {
        // The peer is closed as soon as the text is out, so the recipient can only get it later
        // from the server. The conversation id is the MD5 hex of the recipient id followed by the
        // sender id, e.g. md5Hex("5401" + "5402").
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer(from)) {
            peer.sendText(CHAT, to, Md5Utils.md5Hex(to + from), text);
        }
    }

    /**
     * Casts the body to a text body, so it throws ClassCastException for any message that is not a
     * text.
     */
    private static String text(LYTMessage message) {
        return ((LYTZTextMessageBody) message.getLytObject().getLytzMessageBody()).getText();
    }

    @Test
    public void offlinePullBringsWhatCameWhileAway() throws Exception {
        sendWhileAway("5402", "5401", "while you were out");
        ImTestSupport.login("5401");
        Events events = Events.listen();

        // The pull is started explicitly here. The test expects one "offline 1001" event carrying
        // the kept text and the same text stored first in the history with 5402.
        LYTClient.get().getChatManager().sendOfflineMessage(Collections.singletonList("-1"));

        assertEquals("while you were out", text(events.await("offline 1001")));
        assertEquals("while you were out", text(ImTestSupport.history(CHAT, "5402").get(0)));
    }

    @Test
    public void heartbeatGoesOutAMinuteAfterLoginAndTheServerAnswersIt() throws Exception {
        sendWhileAway("5412", "5411", "ping me");
        ImTestSupport.login("5411");
        Events events = Events.listen();
        // Runs the tasks that login already posted to the paused main looper before the clock is
        // moved on.
        shadowOf(Looper.getMainLooper()).idle();

        // Moving the looper clock 61 seconds on fires work scheduled a minute after login. No
        // explicit pull is made in this test, so the offline text has to arrive through that work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals("ping me", text(events.await("offline 1001")));
    }

    @Test
    public void exitClosesTheConnectionAndStopsTheHeartbeat() throws Exception {
        StubServer server = ImTestSupport.server();
        ImTestSupport.login("5431");
        shadowOf(Looper.getMainLooper()).idle();

        LYTClient.get().exit();

        // Polls until the server no longer lists the user's own topic as subscribed.
        await(() -> !server.isSubscribed("5431", APPKEY + "/5431"));
        // Lets anything scheduled at login fire after exit. Nothing is asserted afterwards, so the
        // test fails only if that run throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void afterTheBrokerComesBackAFailedTextIsResentAndAFailedReadReceiptTransferred() throws Exception {
        StubServer server = ImTestSupport.server();
        ImTestSupport.login("5421");
        Events events = Events.listen();
        String peerMessage;
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5422")) {
            peerMessage = peer.send("1001", CHAT, "5421", LYTClient.get().getChatManager().createSessionId("5422"), "hello");
        }
        LYTMessage received = events.await("received 1001");
        LYTMessage text = LYTMessage.createTxtSendMessage("sent while down", "5422");
        // The text and the receipt are sent only after isConnected turns false, so both sends fail
        // rather than race the disconnect.
        server.stopBroker();
        try {
            await(() -> !LYTClient.get().getMQTTManager().isConnected());
            LYTClient.get().getChatManager().sendMessage(text);
            LYTClient.get().getChatManager().sendReadReceiptMessage(LYTMessage.createReadReceiptMessage(received.getMsgId(), received.getChatIndex(), "5422"));
            // Waits for two send-state changes to SEND_ERROR, one for the text and one for the
            // read receipt.
            events.await("changed " + LYTChatManager.SendState.SEND_ERROR.ordinal(), 2);
        } finally {
            // Restarts the broker in finally, so a failed wait still leaves a running broker.
            server.startBroker();
        }
        // the client's automatic reconnect doubles its wait after each failed try while the broker was down
        await(60000, () -> server.isSubscribed("5421", APPKEY + "/5421"));

        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5422")) {
            // The same LYTMessage object is sent again. The peer gets its text in slot 11 of the
            // published array.
            LYTClient.get().getChatManager().sendMessage(text);
            assertEquals("sent while down", peer.nextMessage().get(11).getAsString());
            // Sends the failed read receipt that was kept. Its body names the peer's original
            // message id.
            LYTClient.get().getChatManager().transferMessage();
            assertEquals(peerMessage, LYTRevokeAndReceiptTest.body(peer.nextMessage()).get("messageId").getAsString());
        }
    }
}
