/*
 * Tests the message and conversation DAOs directly on the Robolectric database, with no server.
 * setUp configures the client singleton with app key "k1" and user "u1". All tables are prefixed
 * "k1u1", and a conversation's message table appends its id, as in "k1u1s1". Rows are stored
 * through save. The tests then check paging order, the next chat index, unread counts and their
 * reset, the conversation list, newest-first order through the conversation manager's listener
 * queries, and updates from receipts.
 */
package com.belritor.lyt.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZTextMessageBody;
import com.belritor.lyt.chat.bean.session.LYTConversationInfo;
import com.belritor.lyt.chat.manager.LYTZConversationManager;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The DB rules the chat jobs rest on, through the DAOs as LYTZConversationManager calls them. */
@RunWith(RobolectricTestRunner.class)
public class LYTDBRulesTest {
    private static final String ME = "u1";
    /**
     * Table prefix made of the app key followed by the user id, matching what setUp configures.
     */
    private static final String NAME = "k1" + ME;
    private static final String SID = "s1";
    private final LYTMessageDao messages = new LYTMessageDao();
    private final LYTConversationDao conversations = new LYTConversationDao();

    @Before
    public void setUp() {
        LYTClient.get().init(RuntimeEnvironment.getApplication()).setConfig("k1", "secret", "c1", ME);
    }

    /** Stores a 1:1 text as the chat manager does: conversation row, table, message. */
    private LYTMessage save(String sid, String from, String to, long chatIndex, String text) {
        LYTMessage m = LYTMessage.createTxtSendMessage(text, to);
        m.setFromId(from);
        m.setConversationId(sid);
        m.getLytObject().setChatIndex(chatIndex);
        // Messages from ME count as read and those from anyone else as unread. The unread counts
        // asserted below rest on this.
        m.getLytObject().setIsRead(from.equals(ME) ? 1 : 0);
        m.setSendSate(1);
        conversations.saveConversation(NAME, m);
        // createTable runs on every save, including when the table already exists from an earlier
        // save in the same test.
        messages.createTable(NAME + sid);
        assertTrue(messages.saveLYTMessage(NAME + sid, m));
        return m;
    }

    private static List<String> texts(List<LYTMessage> list) {
        List<String> texts = new ArrayList<>();
        for (LYTMessage m : list) {
            texts.add(((LYTZTextMessageBody) m.getLytObject().getLytzMessageBody()).getText());
        }
        return texts;
    }

    private Map<String, LYTConversationInfo> sessions() {
        Map<String, LYTConversationInfo> map = new HashMap<>();
        for (LYTConversationInfo info : conversations.queryLocalsession(NAME)) {
            // Keyed by conversation id, so a second row with the same id would replace the first.
            map.put(info.getId(), info);
        }
        return map;
    }

    @Test
    public void localHistoryPagesInChatOrder() {
        // Stored out of chat-index order, so the results show a sort on chat index rather than
        // insert order.
        for (long i : new long[]{3, 1, 5, 2, 4}) {
            save(SID, "peer", ME, i, "m" + i);
        }
        // With true the newest come first: offset 0 and limit 2 give m5 and m4, and offset 2 gives
        // m3 and m2. With false the oldest come first: m1, m2, m3.
        assertEquals(Arrays.asList("m5", "m4"), texts(messages.localMessage(NAME, SID, 0, 2, true)));
        assertEquals(Arrays.asList("m3", "m2"), texts(messages.localMessage(NAME, SID, 2, 2, true)));
        assertEquals(Arrays.asList("m1", "m2", "m3"), texts(messages.localMessage(NAME, SID, 0, 3, false)));
        // The overload with an extra argument of 1 returns nothing for these rows.
        assertEquals(Collections.emptyList(), messages.localMessage(NAME, SID, 0, 3, 1, true));
        // The highest stored chat index is 5, and getChatIndex returns the next one, 6.
        assertEquals(6, messages.getChatIndex(NAME + SID));
        assertEquals(Arrays.asList("m4"), texts(messages.retrievalMessage(NAME + SID, "4")));
    }

    @Test
    public void unreadCountsAndTheirReset() {
        save(SID, "peer", ME, 1, "a");
        save(SID, "peer", ME, 2, "b");
        save(SID, ME, "peer", 3, "c");
        save("s2", "peer2", ME, 1, "d");
        // In s1, a and b are from the peer and unread, while c is ours and read, giving 2. The d
        // in s2 brings the total to 3. After s1 is reset the counts are 0 and 1.
        assertEquals(2, conversations.getMessageUnreadCount(NAME, SID));
        assertEquals(3, conversations.getAllConverstaionUnreadMeaagageCount(NAME));
        messages.resetMessageCountById(NAME + SID);
        assertEquals(0, conversations.getMessageUnreadCount(NAME, SID));
        assertEquals(1, conversations.getAllConverstaionUnreadMeaagageCount(NAME));
    }

    @Test
    public void conversationListCarriesLastMessageAndDeleteRemovesIt() {
        save(SID, "peer", ME, 1, "old");
        save(SID, ME, "peer", 2, "new");
        save("s2", "peer2", ME, 1, "other");
        LYTConversationInfo info = sessions().get(SID);
        // The row keeps the peer as its target and carries "new" as its last message, although ME
        // sent it. Its msgCount of 1 matches the one unread row, "old".
        assertEquals("peer", info.getTo());
        assertEquals(Arrays.asList("new"), texts(Collections.singletonList(info.getLytMessage())));
        assertEquals(1, info.getMsgCount());
        assertTrue(conversations.deleteConversation(NAME, SID));
        assertEquals(Collections.singleton("s2"), sessions().keySet());
    }

    /** Both conversation lists come newest first, whatever order the rows are stored in. */
    @Test
    public void conversationListsComeNewestFirst() {
        List<Long> stored = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            LYTMessage m = save("s" + i, "peer", ME, 1, "m" + i);
            // For i below 16 the times are the even values 1000 to 1030. From 16 on they are the
            // odd values 1001 to 1031. So storage order differs from time order, and all 32 times
            // are distinct.
            m.getLytObject().setMsgTime(1000 + (i < 16 ? 2 * i : 2 * i - 31));
            // The message is saved again with its new time, and both lists must report these
            // times.
            assertTrue(messages.saveLYTMessage(NAME + "s" + i, m));
            stored.add(m.getMsgTime());
        }
        stored.sort(Collections.reverseOrder());
        // queryLocalsession returns the manager, on which both listener queries are then made.
        LYTZConversationManager manager = LYTClient.get().getConversationManager().queryLocalsession();
        List<List<Long>> lists = new ArrayList<>();
        LYTValueCallBack<List<LYTConversationInfo>> times = new LYTValueCallBack<List<LYTConversationInfo>>() {
            @Override
            public void onSuccess(List<LYTConversationInfo> infos) {
                List<Long> list = new ArrayList<>();
                for (LYTConversationInfo info : infos) {
                    list.add(info.getLytMessage().getMsgTime());
                }
                lists.add(list);
            }

            @Override
            public void onError(Throwable error) {
            }
        };
        manager.querConversationInfolistener(times);
        manager.queryLawyerSessionInfolistener(times);
        // Both queries report through the same callback, and the wait polls until two lists have
        // arrived.
        ImTestSupport.await(() -> lists.size() == 2);
        // Each list must equal the stored times sorted in descending order.
        assertEquals(Arrays.asList(stored, stored), lists);
    }

    @Test
    public void receiptsUpdateTheSendState() {
        LYTMessage sent = save(SID, ME, "peer", 1, "hi");
        // The receipt sets chat index 9, time 1234, the SENDSUCCESS state and a success flag of 1,
        // each of which is read back below.
        messages.onUpdateMessageByReceipe(NAME + SID, sent.getMessageId(), 9, 1234L, LYTMessage.State.SENDSUCCESS.ordinal(), 1);
        LYTMessage stored = messages.getMessageByMessageId(NAME + SID, sent.getMessageId());
        assertEquals(LYTMessage.State.SENDSUCCESS.ordinal(), stored.getSendState());
        assertEquals(9, stored.getChatIndex());
        assertEquals(1234L, stored.getMsgTime());
        assertEquals(1, messages.getSuccess(NAME + SID, sent.getMessageId()));
        LYTMessage failed = save(SID, ME, "peer", 10, "lost");
        // The error update writes 3 as the send state of the second message.
        messages.onUpdateErroeMessageByReceipe(NAME + SID, failed.getMessageId(), 3);
        assertEquals(3, messages.getMessageByMessageId(NAME + SID, failed.getMessageId()).getSendState());
    }
}
