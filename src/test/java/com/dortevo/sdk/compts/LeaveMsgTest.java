/*
 * Tests for the two leave-message screens, the settings-driven NewLeaveMsgActivity and the simpler
 * LeaveMsgActivity, checked against the stub server's leftMessages list. openLeaveScreen starts a
 * screen the way its callers do, passing the transfer flag. submit fills the fields, clears their
 * errors, clicks, and returns the first error message. startedPage waits for the next activity the
 * app starts and returns its class name, which shows whether a successful message in transfer mode
 * goes back to the chat. tearDown resets the topic id that one test sets in the shared SdkConfig.
 */
package com.dortevo.sdk.compts;

import static com.dortevo.sdk.compts.CsTestSupport.await;
import static com.dortevo.sdk.compts.CsTestSupport.awaitOpen;
import static com.dortevo.sdk.compts.CsTestSupport.freshCompany;
import static com.dortevo.sdk.compts.CsTestSupport.open;
import static com.dortevo.sdk.compts.CsTestSupport.startAsHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belritor.lyt.chat.LYTClient;
import com.dortevo.sdk.R;
import com.dortevo.sdk.util.SdkConfig;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CsArea;

@RunWith(RobolectricTestRunner.class)
public class LeaveMsgTest {

    @After
    public void tearDown() throws Exception {
        // The topic id lives in SdkConfig and outlives the test, so it is cleared before the
        // shared cleanup runs.
        SdkConfig.getUserExtraInfo().setTopicId(null);
        CsTestSupport.tearDown();
    }

    /** Opens a leave screen as its callers do, after the host has started the SDK (whose entry screen stays closed). */
    private static <T extends Activity> T openLeaveScreen(Class<T> type, boolean fromTransfer) {
        Application app = RuntimeEnvironment.getApplication();
        // Uses up any start already queued, so that startedPage later sees only starts made after
        // this point.
        shadowOf(app).getNextStartedActivity();
        // FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when an activity is started
        // from the application context. The extra's key is used exactly as the screens read it.
        app.startActivity(new Intent(app, type).putExtra("KEY_FROM_TRAFFER_SERVICE", fromTransfer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return open(type);
    }

    private static String startedPage() {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent in the queue; once one is there, getNextStartedActivity takes it
        // out.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Sets the fields' texts, clears their errors, submits, and gives the first error shown. */
    private static String submit(View button, EditText[] fields, String... texts) {
        // texts must have at least as many entries as fields; each text goes to the field at the
        // same index.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(texts[i]);
            fields[i].setError(null);
        }
        button.performClick();
        // Errors are read straight after the click, with no wait, so these tests expect validation
        // to set errors during the click itself. The order of fields decides which error is
        // returned.
        for (EditText field : fields) {
            if (field.getError() != null) {
                return field.getError().toString();
            }
        }
        return null;
    }

    @Test
    public void withNoAgentTheSettingsShapeTheFormAndTheMessageIsLeft() throws Exception {
        CsArea cs = freshCompany();
        // With no agents, the start screen sends the visitor to NewLeaveMsgActivity.
        cs.company.agents.clear();
        startAsHost();
        open(InfoSubmitActivity.class);
        NewLeaveMsgActivity form = awaitOpen(NewLeaveMsgActivity.class);
        // The email field turning visible shows the settings have been applied; the connection
        // wait lets the start's login finish first.
        await(() -> form.emailEdit.getVisibility() == View.VISIBLE && LYTClient.get().getMQTTManager().isConnected());
        assertEquals("客服暂时不在线，请留言，我们会尽快回复", form.cueTips.getText().toString());
        assertEquals("请描述您的问题", form.contentEdit.getHint().toString());
        assertEquals("邮箱（必填）", form.emailEdit.getHint().toString());
        assertEquals("手机号（选填）", form.phoneEdit.getHint().toString());
        // Under the default settings the name field is GONE, so it also takes up no space.
        assertEquals(View.GONE, form.nameEdit.getVisibility());

        EditText[] fields = {form.contentEdit, form.emailEdit, form.phoneEdit};
        // null means no field showed an error, so the message went on to be sent.
        assertNull(submit(form.findViewById(R.id.leaveSubmit), fields, "请尽快回电", "a@b.cn", "13800138000"));
        // A successful message closes the form.
        await(form::isFinishing);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> left = cs.leftMessages.get(0);
        // The four values are joined with "|" so that one assertion checks them all; reason is
        // expected to be "0".
        assertEquals("请尽快回电|a@b.cn|13800138000|0", left.get("content") + "|" + left.get("email") + "|" + left.get("phone") + "|" + left.get("reason"));
        // This screen was not opened from a transfer, so nothing is started after it closes.
        assertNull("not from a transfer: no return to the chat", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theSettingsFormShowsEachValidationMessageAndReturnsToTheChatInTransferMode() throws Exception {
        CsArea cs = freshCompany();
        // These settings make the phone required and the name field shown and required.
        cs.company.leaveMsgSetting.put("phoneNotNull", true);
        cs.company.leaveMsgSetting.put("showName", true);
        cs.company.leaveMsgSetting.put("nameNotNull", true);
        startAsHost();
        NewLeaveMsgActivity form = openLeaveScreen(NewLeaveMsgActivity.class, true);
        await(() -> form.nameEdit.getVisibility() == View.VISIBLE);
        View button = form.findViewById(R.id.leaveSubmit);
        EditText[] fields = {form.contentEdit, form.emailEdit, form.phoneEdit, form.nameEdit};
        // Each call changes exactly one field in an otherwise valid set, so only that field's
        // error is returned.
        assertEquals("留言内容不能为空", submit(button, fields, "", "a@b.cn", "13800138000", "张三"));
        assertEquals("邮箱不能为空", submit(button, fields, "请回电", "", "13800138000", "张三"));
        assertEquals("请输入正确的邮箱", submit(button, fields, "请回电", "a@", "13800138000", "张三"));
        assertEquals("手机号不能为空", submit(button, fields, "请回电", "a@b.cn", "", "张三"));
        assertEquals("请输入正确的手机号", submit(button, fields, "请回电", "a@b.cn", "12345", "张三"));
        assertEquals("请输入正确的手机号", submit(button, fields, "请回电", "a@b.cn", "1|812345678", "张三"));
        assertEquals("姓名不能为空", submit(button, fields, "请回电", "a@b.cn", "13800138000", ""));
        // No invalid submit reached the server.
        assertTrue(cs.leftMessages.isEmpty());

        // A different valid phone number is used here. In transfer mode, success goes back to
        // ChatActivity.
        assertNull(submit(button, fields, "请回电", "a@b.cn", "16612345678", "张三"));
        assertEquals(ChatActivity.class.getName(), startedPage());
        assertEquals("张三", cs.leftMessages.get(0).get("name"));
    }

    @Test
    public void withoutSettingsTypedFieldsAreStillCheckedAndARefusedMessageIsReported() throws Exception {
        CsArea cs = freshCompany();
        startAsHost();
        // The company code is changed after the start; the test expects the submit to pass
        // validation and then be reported as failed, with the form left open.
        cs.company.companyCode = "cs02";
        NewLeaveMsgActivity form = openLeaveScreen(NewLeaveMsgActivity.class, false);
        View button = form.findViewById(R.id.leaveSubmit);
        // Even without the settings step, the typed email is still checked.
        EditText[] fields = {form.contentEdit, form.emailEdit};
        assertEquals("请输入正确的邮箱", submit(button, fields, "请回电", "a@"));
        assertNull(submit(button, fields, "请回电", "a@b.cn"));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("留言失败", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(cs.leftMessages.isEmpty());
    }

    @Test
    public void leaveMsgSendsNameEmailPhoneMessageAndTopicAndReturnsToTheChat() throws Exception {
        CsArea cs = freshCompany();
        startAsHost();
        // The topic id is set before the screen opens and must show up in the left message;
        // tearDown clears it afterwards.
        SdkConfig.getUserExtraInfo().setTopicId(12L);
        LeaveMsgActivity form = openLeaveScreen(LeaveMsgActivity.class, true);
        // This screen's field order differs from NewLeaveMsgActivity's: name, email, message, then
        // mobile.
        EditText[] fields = {form.nameEdit, form.emailEdit, form.msgEdit, form.mobileEdit};
        assertNull(submit(form.btnConfirm, fields, "张三", "a@b.cn", "请回电", "13800138000"));
        assertEquals(ChatActivity.class.getName(), startedPage());
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> left = cs.leftMessages.get(0);
        assertEquals("张三|a@b.cn|请回电|13800138000|12|0", left.get("name") + "|" + left.get("email") + "|" + left.get("content")
                + "|" + left.get("phone") + "|" + left.get("topicId") + "|" + left.get("reason"));
    }

    @Test
    public void leaveMsgShowsEachValidationMessage() throws Exception {
        CsArea cs = freshCompany();
        startAsHost();
        LeaveMsgActivity form = openLeaveScreen(LeaveMsgActivity.class, false);
        // The mobile field is left out, so only these three errors are checked.
        EditText[] fields = {form.nameEdit, form.emailEdit, form.msgEdit};
        assertEquals("姓名不能为空", submit(form.btnConfirm, fields, "", "a@b.cn", "请回电"));
        assertEquals("邮箱不能为空", submit(form.btnConfirm, fields, "张三", "", "请回电"));
        assertEquals("请输入正确的邮箱", submit(form.btnConfirm, fields, "张三", "a@", "请回电"));
        assertEquals("留言内容不能为空", submit(form.btnConfirm, fields, "张三", "a@b.cn", ""));
        assertTrue(cs.leftMessages.isEmpty());
    }
}
