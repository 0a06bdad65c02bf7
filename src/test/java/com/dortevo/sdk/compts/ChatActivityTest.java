/*
 * Runs ChatActivity end to end against a stub customer-service company. Opening a chat starts a
 * session; its greeting, hot questions, agent notice and queue place are read from the shown rows.
 * Anything the visitor sends is checked in the chat records the stub keeps for that session.
 * CsTestSupport opens the activity, polls with await and resets shared state after each test.
 */
package com.dortevo.sdk.compts;

import static com.dortevo.sdk.compts.CsTestSupport.await;
import static com.dortevo.sdk.compts.CsTestSupport.awaitOpen;
import static com.dortevo.sdk.compts.CsTestSupport.freshCompany;
import static com.dortevo.sdk.compts.CsTestSupport.notice;
import static com.dortevo.sdk.compts.CsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.widgets.emotion.utils.EmotionImageSpan;
import com.dortevo.sdk.db.ChatDbHelper;
import com.dortevo.sdk.model.ChatMessage;
import com.dortevo.sdk.util.SdkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.CsArea;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * The stub company for the current test; aQueuedSessionShowsItsPlace sets it itself before
     * opening the chat.
     */
    private CsArea cs;

    @After
    public void tearDown() throws Exception {
        CsTestSupport.tearDown();
    }

    private ChatActivity openChat() throws Exception {
        // Creates a company only when none is set, so a test that prepared cs keeps the sessions
        // it already started.
        if (cs == null) {
            cs = freshCompany();
        }
        return CsTestSupport.openChat(cs);
    }

    /**
     * The chat records the stub holds for the session whose room id the SDK currently has
     * configured.
     */
    private List<Map<String, Object>> chats() {
        return cs.sessions.get(SdkConfig.getRoomId()).chats;
    }

    @Test
    public void sessionStartShowsGreetingAndHotQuestionsAndSendsATappedOne() throws Exception {
        ChatActivity chat = openChat();
        await(() -> shown(chat).contains("2. 多久发货？"));
        assertTrue(shown(chat).contains("您好，欢迎咨询演示科技！"));
        assertTrue(shown(chat).contains("您可能想问："));

        // Tapping the numbered hot question sends it; the stored text only has to contain the
        // question, not its number.
        CsTestSupport.textView(chat.findViewById(R.id.lv_msg), "1. 如何下单？").performClick();
        await(() -> !chats().isEmpty());
        assertTrue(String.valueOf(chats().get(0).get("wds")).contains("如何下单？"));
    }

    @Test
    public void textWithAnEmojiTagIsShownStoredSentAndMarkedSent() throws Exception {
        ChatActivity chat = openChat();
        await(() -> shown(chat).contains("您好，欢迎咨询演示科技！"));
        ((EditText) chat.findViewById(R.id.et_input)).setText("你好[1f600]");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> !chats().isEmpty());
        assertTrue(String.valueOf(chats().get(0).get("wds")).contains("你好[1f600]"));

        ChatMessage sent = chat.adapter.getItems().get(chat.adapter.getCount() - 1);
        // Send state 2 is awaited on the adapter item, and then the row stored under the same
        // msgId must carry that state too.
        await(() -> sent.getSendState() == 2);
        List<ChatMessage> stored = ChatDbHelper.getInstance(chat).getDao(ChatMessage.class).queryForEq("msgId", sent.getMsgId());
        assertEquals(2, stored.get(0).getSendState());

        shown(chat);
        TextView text = CsTestSupport.textView(chat.findViewById(R.id.lv_msg), "你好[1f600]");
        Spanned spanned = (Spanned) text.getText();
        // The text keeps the tag and carries exactly one emotion image span.
        assertEquals(1, spanned.getSpans(0, spanned.length(), EmotionImageSpan.class).length);
    }

    @Test
    public void agentJoinsAndReplies() throws Exception {
        ChatActivity chat = openChat();
        await(() -> notice(chat).equals("您正在和客服小王对话"));
        cs.agentSays(SdkConfig.getRoomId(), "请问有什么可以帮您？");
        await(() -> shown(chat).contains("请问有什么可以帮您？"));
    }

    @Test
    public void repliesWithoutTextOrWithALinkOnALaterLineAreShown() throws Exception {
        ChatActivity chat = openChat();
        await(() -> notice(chat).equals("您正在和客服小王对话"));
        // Two replies of types 10 and 0 carry no text. The type 11 reply holds JSON whose content
        // has a newline and a #-delimited link, which must be shown with the newline kept and the
        // # marks removed.
        cs.agentSends(SdkConfig.getRoomId(), 10, null, null);
        cs.agentSends(SdkConfig.getRoomId(), 0, null, null);
        cs.agentSends(SdkConfig.getRoomId(), 11, "{\"content\":\"第一行\\n请#点击这里#查看\"}", null);
        await(() -> shown(chat).contains("点击这里"));
        assertTrue(shown(chat).contains("第一行\n请点击这里查看"));
    }

    @Test
    public void aQueuedSessionShowsItsPlace() throws Exception {
        cs = freshCompany();
        // Two other visitors start sessions with the stub before this chat opens.
        CsTestSupport.post("core/openSdk.startSession.do", "companyCode=cs01&visitorId=1");
        CsTestSupport.post("core/openSdk.startSession.do", "companyCode=cs01&visitorId=2");
        ChatActivity chat = openChat();
        await(() -> notice(chat).equals("您前面还有1位用户等待咨询"));
    }
}
