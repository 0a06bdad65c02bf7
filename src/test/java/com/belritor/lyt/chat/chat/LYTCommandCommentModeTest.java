/*
 * Tests command, comment and read-mode traffic: comments on a comment topic, commands on a custom
 * topic, and the open, close, clear and delete read-mode operations for groups and one-to-one
 * chats. Each test subscribes the topic it needs and waits for the stub server to confirm it.
 * Listener callbacks are recorded with Events, and the tests wait on its "kind detail" strings. An
 * ImTestSupport.Peer plays the other account, reading the frames the client sends and publishing
 * frames the client must react to.
 */
package com.belritor.lyt.chat.chat;

import static com.belritor.lyt.chat.ImTestSupport.await;
import static com.belritor.lyt.chat.ImTestSupport.subscribed;
import static org.junit.Assert.assertEquals;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZCMDMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZTextMessageBody;
import com.belritor.lyt.chat.manager.LYTChatManager;
import com.belritor.lyt.chat.manager.LYTMQTTManager;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LYTCommandCommentModeTest {
    private static final int CHAT = LYTMessage.ChatType.Chat.ordinal();
    private static final int GROUP = LYTMessage.ChatType.GroupChat.ordinal();
    private static final int COMMENT = LYTMessage.ChatType.COMMENT.ordinal();

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    private static LYTChatManager chat() {
        return LYTClient.get().getChatManager();
    }

    private static LYTMQTTManager mqtt() {
        return LYTClient.get().getMQTTManager();
    }

    @Test
    public void commentsGoToTheCommentTopicAndReachTheCommentListener() throws Exception {
        ImTestSupport.login("5501");
        mqtt().subscribeComment("article9");
        await(() -> subscribed("5501", "article9"));
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5502", "article9")) {
            // A comment listener that removes itself on its first callback; the Events recorder
            // added next must still see all three comments.
            LYTClient.get().getLYTCommentManager().addCommentListener(new Events() {
                @Override
                public void onCommentMessage(LYTMessage message) {
                    LYTClient.get().getLYTCommentManager().removeCommentListener(this);
                }
            });
            Events events = Events.listen();
            peer.sendText(COMMENT, "article9", "article9", "nice read");
            // Discards the first frame the peer reads on the topic, so the later nextMessage call
            // returns the client's comment.
            peer.nextMessage();
            LYTMessage comment = events.await("comment");
            assertEquals("nice read", ((LYTZTextMessageBody) comment.getLytObject().getLytzMessageBody()).getText());
            assertEquals("5502", comment.getFrom());

            LYTMessage mine = LYTMessage.createTxtSendMessage("agreed", "article9");
            mine.setChatType(COMMENT);
            chat().sendMessage(mine);
            JsonArray slots = peer.nextMessage();
            assertEquals(COMMENT, slots.get(0).getAsInt());
            assertEquals("agreed", slots.get(11).getAsString());
            // The client's own comment also comes back to the comment listener, making it the
            // second comment event.
            events.await("comment", 2);

            // A hand-built sdk_send frame with plain text in its body slot must still be
            // delivered, as the third comment.
            peer.publish("sdk_send", "[[\"1001\"],[" + COMMENT + ",1,0,1,\"c9\",\"" + ImTestSupport.APPKEY
                    + "\",\"5502\",\"article9\",\"article9\",0,0,\"no attr\",null]]");
            events.await("comment", 3);
        }
    }

    @Test
    public void commandsOnACustomTopicReachTheListenerWithTheirContent() throws Exception {
        ImTestSupport.login("5511");
        mqtt().subscribeCustomTopic("v5511");
        await(() -> subscribed("5511", "v5511"));
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5512", "v5511")) {
            Events events = Events.listen();
            String content = "{\"wds\":\"2\",\"itp\":\"-3\"}";
            chat().sendCMDMessgae(Events.message(new LYTZCMDMessageBody("v5511", content), "5512", CHAT));

            // The peer reads the command content from slot 1. The sender's own listener is also
            // told, and its event is keyed by the command's topic.
            assertEquals(content, peer.nextMessage().get(1).getAsString());
            LYTMessage command = events.await("cmd v5511");
            assertEquals(content, ((LYTZCMDMessageBody) command.getLytObject().getLytzMessageBody()).getContent());
            assertEquals("5512", command.getTo());
        }
    }

    @Test
    public void groupReadModeOpenCloseClearAndDeleteReachTheReadModelListener() throws Exception {
        ImTestSupport.login("5521");
        mqtt().subscribeGroup("g5522");
        await(() -> subscribed("5521", "g5522"));
        Events events = Events.listen();

        chat().openEphemerality(GROUP, "g5521");
        events.await("open g5521");
        chat().closeEphemerality(GROUP, "g5521");
        events.await("close g5521");
        chat().clearEphemeralityMessage(GROUP, "g5521");
        // Each clear call yields two clear events, so a clear followed by a delete brings the
        // count to four.
        events.await("clear g5521", 2);
        chat().deleteEphemeralityMessage(GROUP, "g5521");
        events.await("clear g5521", 4);

        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5523")) {
            // Frames of types 2591 and 2593 sent to the group by another account reach the
            // read-model listener as open and close for that group.
            peer.send("2591", GROUP, "g5522", "g5522", "");
            events.await("open g5522");
            peer.send("2593", GROUP, "g5522", "g5522", "");
            events.await("close g5522");
        }
    }

    @Test
    public void oneToOneReadModeIsSetLocallyAndSentToThePeer() throws Exception {
        ImTestSupport.login("5531");
        Events events = Events.listen();
        // Read-mode events for a one-to-one chat are keyed by the conversation id, not by the peer
        // account.
        String conversationId = chat().createSessionId("5532");

        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5532")) {
            chat().openEphemerality(CHAT, "5532");
            events.await("open " + conversationId);
            // Each local operation is also sent to the peer: open as a 2591 frame carrying the
            // conversation id in slot 8, clear as 2592 and close as 2593.
            assertEquals(conversationId, peer.next(2591).get(8).getAsString());
            chat().clearEphemeralityMessage(CHAT, "5532");
            events.await("clear " + conversationId, 2);
            peer.next(2592);
            chat().closeEphemerality(CHAT, "5532");
            events.await("close " + conversationId);
            peer.next(2593);
        }
    }
}
