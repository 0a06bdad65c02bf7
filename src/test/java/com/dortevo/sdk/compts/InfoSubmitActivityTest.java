/*
 * Tests for the visitor-info start screen, run under Robolectric against a stub server. Each test
 * takes a fresh company from freshCompany, changes its settings, starts the SDK as a host app
 * would with startAsHost, then opens InfoSubmitActivity and waits on view state, on the stub
 * server's records, or on the next screen opened. The company's agents, topics and visitorConfig
 * decide whether the screen shows its form, sends the visitor to NewLeaveMsgActivity, or goes
 * straight to ChatActivity. The two private helpers fill the three form fields and find the first
 * field showing an error.
 */
package com.dortevo.sdk.compts;

import static com.dortevo.sdk.compts.CsTestSupport.await;
import static com.dortevo.sdk.compts.CsTestSupport.awaitOpen;
import static com.dortevo.sdk.compts.CsTestSupport.freshCompany;
import static com.dortevo.sdk.compts.CsTestSupport.open;
import static com.dortevo.sdk.compts.CsTestSupport.server;
import static com.dortevo.sdk.compts.CsTestSupport.startAsHost;
import static com.dortevo.sdk.compts.CsTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belritor.lyt.chat.LYTClient;
import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.state.ChatViewManager;
import com.dortevo.sdk.util.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CsArea;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InfoSubmitActivityTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when a test fails, so the shared cleanup also runs after a test
        // that stopped early.
        CsTestSupport.tearDown();
    }

    /** The form with the company's settings, the visitor logged in to the messaging server. */
    static InfoSubmitActivity openForm() throws Exception {
        // The SDK must be started before the screen opens, the same order a host app uses; open
        // alone would skip that setup.
        startAsHost();
        InfoSubmitActivity form = open(InfoSubmitActivity.class);
        // The form counts as ready only once its root layout turns visible, so callers can read
        // its views safely after this returns.
        await(() -> form.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);
        return form;
    }

    @Test
    public void startLogsInAndRoutesByTheCompanySettings() throws Exception {
        // The returned area is live stub data, so any changes made to it here take effect on the
        // next request the screen sends.
        CsArea cs = freshCompany();
        InfoSubmitActivity form = openForm();
        String visitorId = SdkConfig.getVisitorId();
        assertEquals("演示科技", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        StubServer server = server();
        // The subscription topic is the company's appkey, a slash, then the visitor id; for
        // example appkey "k" and visitor "42" give "k/42".
        await(() -> server.isSubscribed(visitorId, cs.company.antAppkey + "/" + visitorId));
        assertTrue(texts(form.findViewById(R.id.layout_root)).contains("售前咨询"));

        // The agents are copied before the list is cleared so that they can be put back for the
        // third start.
        List<CsArea.Agent> agents = new ArrayList<>(cs.company.agents);
        cs.company.agents.clear();
        // startAsHost runs again before each reopen, just as it did for the first one.
        startAsHost();
        open(InfoSubmitActivity.class);
        // With no agents, the start screen skips the form and goes to the leave-message screen.
        awaitOpen(NewLeaveMsgActivity.class);

        // Agents are back, but there are no topics and isShow is "1"; with these settings the test
        // expects the screen to go straight to the chat.
        cs.company.agents.addAll(agents);
        cs.company.topics.clear();
        cs.company.visitorConfig.put("isShow", "1");
        startAsHost();
        open(InfoSubmitActivity.class);
        awaitOpen(ChatActivity.class);
        // Three starts in one test must all reuse the visitor id made by the first.
        assertEquals("the visitor id is created once and kept", visitorId, SdkConfig.getVisitorId());
    }

    @Test
    public void reopeningWithAStoredSessionInANewProcessInitsTheMessagingSdk() throws Exception {
        CsArea cs = freshCompany();
        // The regex keeps only the digits of "visitorId" in the JSON reply; {"visitorId":"123"}
        // gives "123". If nothing matches, replaceAll returns the whole reply unchanged.
        String visitorId = CsTestSupport.post("core/openSdk.createVisitorId.do", "companyCode=cs01").replaceAll(".*\"visitorId\":\"(\\d+)\".*", "$1");
        String reply = CsTestSupport.post("core/openSdk.startSession.do", "companyCode=cs01&visitorId=" + visitorId);
        // These three steps store a session as an earlier process would have left it: the manager
        // is set up, and the visitor and room ids are saved before the start.
        ChatViewManager.getInstance().init(RuntimeEnvironment.getApplication());
        SdkConfig.setVisitorId(visitorId);
        SdkConfig.setRoomId(reply.replaceAll(".*\"seId\":\"(\\d+)\".*", "$1"));

        startAsHost();
        open(InfoSubmitActivity.class);
        awaitOpen(ChatActivity.class);
        // On reopen, the messaging client must end up set up with this company's appkey, not just
        // with some config.
        assertNotNull(LYTClient.get().getChatConfigPrivate());
        assertEquals(cs.company.antAppkey, LYTClient.get().getChatConfigPrivate().getAppkey());
    }

    @Test
    public void formSubmitsTheVisitorInfoAndOpensTheChat() throws Exception {
        CsArea cs = freshCompany();
        InfoSubmitActivity form = openForm();
        // Name and email show their required markers. The QQ marker is INVISIBLE, so it is hidden
        // but still takes up its space.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_star_name).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_star_email).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tv_star_qq).getVisibility());
        fill(form, "张三", "19912345678", "zhang@example.com");
        form.findViewById(R.id.btn_submit).performClick();
        awaitOpen(ChatActivity.class);
        // The stub server keeps the topicId sent for this visitor; with the default company the
        // test expects "11".
        assertEquals("11", cs.visitors.get(SdkConfig.getVisitorId()).get("topicId"));
        // The submitted phone number must also be saved in the SDK's user extra info.
        assertEquals("19912345678", SdkConfig.getUserExtraInfo().getPhone());
    }

    @Test
    public void aFormWithoutTopicsIsCheckedAndOpensTheChat() throws Exception {
        CsArea cs = freshCompany();
        cs.company.topics.clear();
        InfoSubmitActivity form = openForm();
        // The submit is made only after the messaging connection is up.
        await(() -> LYTClient.get().getMQTTManager().isConnected());
        fill(form, "", "13800138000", "zhang@example.com");
        form.findViewById(R.id.btn_submit).performClick();
        EditText name = form.findViewById(R.id.et_name);
        // The error may be set after the click returns, so the test waits for it instead of
        // reading it right away.
        await(() -> name.getError() != null);
        assertEquals("姓名不能为空", name.getError().toString());
        fill(form, "张三", "13800138000", "zhang@example.com");
        form.findViewById(R.id.btn_submit).performClick();
        awaitOpen(ChatActivity.class);
        // With every topic removed, the server gets topicId "0".
        assertEquals("0", cs.visitors.get(SdkConfig.getVisitorId()).get("topicId"));
    }

    @Test
    public void formShowsEachValidationMessage() throws Exception {
        freshCompany();
        InfoSubmitActivity form = openForm();
        // Each row holds the name, mobile and email to type, then the message expected. The last
        // two rows check a mobile that is too short and one with a non-digit character.
        String[][] cases = {
                {"", "13800138000", "a@b.cn", "姓名不能为空"},
                {"张三", "", "a@b.cn", "手机不能为空"},
                {"张三", "13800138000", "", "邮箱不能为空"},
                {"张三", "13800138000", "not-an-email", "请输入正确的邮箱"},
                {"张三", "12345", "a@b.cn", "请输入正确的手机号"},
                {"张三", "1|812345678", "a@b.cn", "请输入正确的手机号"},
        };
        int[] fields = {R.id.et_name, R.id.et_mobile, R.id.et_email};
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2]);
            form.findViewById(R.id.btn_submit).performClick();
            // The error is cleared after each case; without that, the next case's wait would end
            // at once on the old error.
            await(() -> error(form, fields) != null);
            assertEquals(c[3], error(form, fields).getError().toString());
            error(form, fields).setError(null);
        }
    }

    @Test
    public void aFailedRequestShowsRequestFailure() throws Exception {
        CsArea cs = freshCompany();
        // Adding a path to failing makes the stub fail that request, so the company info never
        // loads and a toast is expected instead.
        cs.failing.add("core/openSdk.findCompanyInfo.do");
        startAsHost();
        open(InfoSubmitActivity.class);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the fields in the order given and returns the first one with an error set, or null if
     * none has one.
     */
    private static EditText error(InfoSubmitActivity form, int[] fields) {
        for (int id : fields) {
            EditText field = form.findViewById(id);
            if (field.getError() != null) {
                return field;
            }
        }
        return null;
    }

    /**
     * Only sets the texts; unlike LeaveMsgTest's submit, it does not clear earlier errors.
     */
    private static void fill(InfoSubmitActivity form, String name, String mobile, String email) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
    }
}
