/*
 * Robolectric tests that drive ChatActivity against the stub server's customer-service area,
 * covering the right button's evaluate and end flows, sessions the server ends, a robot-to-human
 * transfer and reopening a chat. Each test opens a chat through CsTestSupport and then acts by
 * clicking views or by posting to the server as another client would. It then waits in await,
 * which runs main-looper work and ChatService intents, until the UI or the server's session record
 * shows the expected state. The cs and chat fields are set per test, and tearDown resets the SDK's
 * static state so the next test starts like a fresh process.
 */
package com.dortevo.sdk.compts;

import static com.dortevo.sdk.compts.CsTestSupport.await;
import static com.dortevo.sdk.compts.CsTestSupport.awaitOpen;
import static com.dortevo.sdk.compts.CsTestSupport.freshCompany;
import static com.dortevo.sdk.compts.CsTestSupport.notice;
import static com.dortevo.sdk.compts.CsTestSupport.open;
import static com.dortevo.sdk.compts.CsTestSupport.openChat;
import static com.dortevo.sdk.compts.CsTestSupport.shown;
import static com.dortevo.sdk.compts.CsTestSupport.startAsHost;
import static com.dortevo.sdk.compts.CsTestSupport.tapLink;
import static com.dortevo.sdk.compts.CsTestSupport.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dortevo.sdk.R;
import com.dortevo.sdk.db.MessageDao;
import com.dortevo.sdk.dialog.EvaluateDialog;
import com.dortevo.sdk.model.ChatMessage;
import com.dortevo.sdk.util.ChatMessageFactory;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.views.ConfirmOrCancleDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.CsArea;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    /**
     * Server-side customer-service data, reset by freshCompany in every test that assigns it; chat
     * is the activity under test.
     */
    private CsArea cs;
    private ChatActivity chat;

    @After
    public void tearDown() throws Exception {
        // Waits for running HTTP calls, destroys activities and the service, and clears SDK
        // statics, so no state from one test leaks into the next.
        CsTestSupport.tearDown();
    }

    /** The chat once the agent has joined; its session on the server. */
    private CsArea.Session chatWithAgent() throws Exception {
        // openChat clears the topics so the chat opens without the form. Waiting for the agent
        // notice ensures an agent is assigned before the test acts. The server session is looked
        // up by the room id that SdkConfig holds.
        chat = openChat(cs = freshCompany());
        await(() -> notice(chat).equals("您正在和客服小王对话"));
        return cs.sessions.get(SdkConfig.getRoomId());
    }

    private static boolean loading() {
        // True while any shown dialog is still showing and contains the loading text view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.loading_tv) != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean sent(CsArea.Session session, String itp, String wds) {
        // Locked on session.chats because the server records chats on its own threads. itp must
        // match exactly, while wds only has to contain the text; String.valueOf turns a missing
        // wds into "null".
        synchronized (session.chats) {
            for (Map<String, Object> chat : session.chats) {
                if (itp.equals(chat.get("itp")) && String.valueOf(chat.get("wds")).contains(wds)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theRightButtonsDialogEvaluatesWithTheChosenSatisfactionEndsAndCloses() throws Exception {
        CsArea.Session session = chatWithAgent();
        // The first click opens the dialog, and cancelling it must close it without starting any
        // request that would show loading.
        chat.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_evaluate_cancel).performClick();
        assertFalse(loading());

        chat.findViewById(R.id.tv_right).performClick();
        EvaluateDialog dialog = (EvaluateDialog) ShadowDialog.getLatestDialog();
        // The end button is visible because nothing has been evaluated yet.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_evaluate_end).getVisibility());
        dialog.findViewById(R.id.rb_4).performClick();
        dialog.findViewById(R.id.btn_evaluate_submit).performClick();
        await(() -> chat.isFinishing());
        // Choosing rb_4 gives satisfaction 4. The session also records a chat of type "5" whose
        // wds contains "4".
        assertEquals(Integer.valueOf(4), session.satisfaction);
        assertTrue(session.ended);
        await(() -> sent(session, "5", "4"));
    }

    @Test
    public void anAnsweredInvitationMakesTheRightButtonConfirmTheEnd() throws Exception {
        CsArea.Session session = chatWithAgent();
        // The agent sends type 5 with empty text, and the chat shows an evaluation invitation
        // whose link opens the dialog.
        cs.agentSends(session.seId, 5, "", null);
        await(() -> shown(chat).contains("请您对客服的服务进行评价"));
        tapLink(textView(chat.findViewById(R.id.lv_msg), "进行评价"));
        EvaluateDialog dialog = (EvaluateDialog) ShadowDialog.getLatestDialog();
        // Opened from the invitation, the dialog has no end button. Submitting without choosing a
        // rating records 5.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_evaluate_end).getVisibility());
        dialog.findViewById(R.id.btn_evaluate_submit).performClick();
        await(() -> "EVALUATED".equals(SdkConfig.getEvaluateState()));
        assertEquals(Integer.valueOf(5), session.satisfaction);
        assertTrue(shown(chat).contains("您已经对本次服务做了评价"));
        // Evaluating alone leaves the session open.
        assertFalse(session.ended);

        // Once the session is evaluated, the right button asks for confirmation instead of opening
        // the evaluate dialog.
        chat.findViewById(R.id.tv_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmOrCancleDialog);
        confirm.findViewById(R.id.btn_confirm).performClick();
        await(() -> chat.isFinishing());
        assertTrue(session.ended);
    }

    @Test
    public void withoutAnAgentTheRightButtonEndsAtOnce() throws Exception {
        cs = freshCompany();
        CsTestSupport.post("core/openSdk.startSession.do", "companyCode=cs01&visitorId=1");
        chat = openChat(cs);
        CsArea.Session session = cs.sessions.get(SdkConfig.getRoomId());
        // Precondition: the session has no agent. The right button then ends it without an
        // evaluate dialog, and satisfaction stays null.
        assertNull(session.agent);
        chat.findViewById(R.id.tv_right).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof EvaluateDialog);
        await(chat::isFinishing);
        assertTrue(session.ended);
        assertNull(session.satisfaction);
    }

    @Test
    public void theAgentEndingWhileTheDialogIsOpenLeavesAnEndedChatWhoseLinkStartsAnother() throws Exception {
        CsArea.Session session = chatWithAgent();
        chat.findViewById(R.id.tv_right).performClick();
        EvaluateDialog dialog = (EvaluateDialog) ShadowDialog.getLatestDialog();
        // The server ends the session while the dialog is still open. The chat shows a restart
        // link, hides the right button and the notice bar, and clears the room id.
        CsTestSupport.post("core/openSdk.endSession.do", "companyCode=cs01&sessionId=" + session.seId);
        await(() -> shown(chat).contains("重新发起会话"));
        assertEquals(View.GONE, chat.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.ll_notific).getVisibility());
        assertNull(SdkConfig.getRoomId());

        // Submitting the now stale dialog only shows and then dismisses loading; it neither
        // finishes the chat nor records a rating.
        dialog.findViewById(R.id.btn_evaluate_submit).performClick();
        await(() -> !loading());
        assertFalse(chat.isFinishing());
        assertNull(session.satisfaction);

        // The link finishes this chat and opens a new ChatActivity with a different session id. A
        // message to the new room appearing proves the new chat listens to it.
        tapLink(textView(chat.findViewById(R.id.lv_msg), "重新发起会话"));
        ChatActivity next = awaitOpen(ChatActivity.class);
        assertTrue(chat.isFinishing());
        await(() -> notice(next).equals("您正在和客服小王对话"));
        assertFalse(session.seId.equals(SdkConfig.getRoomId()));
        cs.agentSays(SdkConfig.getRoomId(), "新会话");
        await(() -> shown(next).contains("新会话"));
    }

    @Test
    public void aChatLeftOpenAfterItsSessionEndedTakesTheEndOfTheNextSessionToo() throws Exception {
        CsArea.Session session = chatWithAgent();
        CsTestSupport.post("core/openSdk.endSession.do", "companyCode=cs01&sessionId=" + session.seId);
        await(() -> shown(chat).contains("重新发起会话"));
        // A second chat is opened from the host while the first, already ended, is still open.
        startAsHost();
        open(InfoSubmitActivity.class);
        ChatActivity next = awaitOpen(ChatActivity.class);
        await(() -> notice(next).equals("您正在和客服小王对话"));
        // Logs are cleared so that only logs from the second end are checked. No EventBus error
        // may appear even though both chats receive that end.
        ShadowLog.clear();
        CsTestSupport.post("core/openSdk.endSession.do", "companyCode=cs01&sessionId=" + SdkConfig.getRoomId());
        await(() -> shown(next).contains("重新发起会话"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(item.msg, item.type != Log.ERROR);
        }
    }

    @Test
    public void theTransferIconHandsARobotsSessionToAHumanThroughTheForm() throws Exception {
        cs = freshCompany();
        // A robot agent with userId "-1" is put first in the agent list, and the server then gives
        // the session to it.
        CsArea.Agent robot = new CsArea.Agent();
        robot.userId = "-1";
        robot.userName = "小智";
        cs.company.agents.add(0, robot);
        // The topics are copied before openChat clears them and restored just before the transfer,
        // so the form opened by the transfer has topics to offer.
        List<CsArea.Topic> topics = new ArrayList<>(cs.company.topics);
        chat = openChat(cs);
        String seId = SdkConfig.getRoomId();
        await(() -> notice(chat).startsWith("您正在和机器人小智"));
        cs.agentSays(seId, "我是机器人");
        View transfer = chat.findViewById(R.id.iv_to_customer);
        await(() -> transfer.getVisibility() == View.VISIBLE);

        cs.company.topics.addAll(topics);
        transfer.performClick();
        assertTrue(chat.isFinishing());
        InfoSubmitActivity form = awaitOpen(InfoSubmitActivity.class);
        await(() -> form.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13800138000");
        ((EditText) form.findViewById(R.id.et_email)).setText("zhang@example.com");
        form.findViewById(R.id.btn_submit).performClick();
        ChatActivity human = awaitOpen(ChatActivity.class);
        // The transfer keeps the same session id; the server reassigns it to the human agent and
        // sets topic 11.
        assertEquals(seId, SdkConfig.getRoomId());
        assertEquals("小王", cs.sessions.get(seId).agent.userName);
        assertEquals(11, cs.sessions.get(seId).topic.topicId);
        await(() -> notice(human).equals("您正在和客服小王对话"));
        assertEquals(View.GONE, human.findViewById(R.id.iv_to_customer).getVisibility());
    }

    @Test
    public void reopeningRebuildsTheListButASessionTheServerDroppedIsReplaced() throws Exception {
        CsArea.Session session = chatWithAgent();
        cs.agentSays(session.seId, "请问有什么可以帮您？");
        ((EditText) chat.findViewById(R.id.et_input)).setText("我想咨询");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> sent(session, "0", "我想咨询"));
        // With uploads failing, the voice file message cannot be sent. The wait confirms it is
        // stored as the one failed message.
        cs.failing.add("core/fileUpload.upload.do");
        File voice = new File(chat.getCacheDir(), "unsent.amr");
        Files.write(voice.toPath(), "#!AMR\n".getBytes());
        ChatMessage unsent = ChatMessageFactory.createFileMessage(chat, 3, "2", voice.getPath(), null, 0, 1);
        await(() -> MessageDao.queryFailedMessages(chat).size() == 1);
        // The back key finishes the chat while the session stays open on the server.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());

        startAsHost();
        open(InfoSubmitActivity.class);
        ChatActivity again = awaitOpen(ChatActivity.class);
        CsTestSupport.awaitGreeting(again, cs);
        await(() -> shown(again).contains("我想咨询"));
        // (?s) lets .* cross the newlines that shown puts between texts. The pattern checks the
        // order: greeting, hot question, agent line, visitor message.
        assertTrue(shown(again).matches("(?s).*您好，欢迎咨询演示科技！.*多久发货？.*请问有什么可以帮您？.*我想咨询.*"));
        ChatMessage last = again.adapter.getItem(again.adapter.getCount() - 1);
        assertEquals(unsent.getMsgId(), last.getMsgId());
        // The rebuilt list ends with the stored unsent message, still in send state 3. The same
        // session is resumed.
        assertEquals(3, last.getSendState());
        assertEquals(session.seId, SdkConfig.getRoomId());

        again.finish();
        // Removing the session on the server stands for the server dropping it; reopening must
        // then start a session the server knows.
        cs.sessions.remove(session.seId);
        startAsHost();
        open(InfoSubmitActivity.class);
        awaitOpen(ChatActivity.class);
        await(() -> SdkConfig.getRoomId() != null && cs.sessions.containsKey(SdkConfig.getRoomId()));
    }
}
