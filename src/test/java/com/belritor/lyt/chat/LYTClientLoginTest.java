/*
 * Tests the client's login lifecycle against a stub server: init and configuration, and a login
 * that fetches a token and MQTT settings, then connects and subscribes. It also covers the
 * offline-message pull published on the sdk_user topic under function modes 2 and 3, login
 * failures with their error codes, and exit followed by another user's login. Results come back
 * through ImTestSupport.loginListener into an AtomicReference, which holds "ok" on success and a
 * ConnectionResult on failure. Two small tests cover the MQTT settings JSON setter and keeping a
 * last-login password out of the default preferences.
 */
package com.belritor.lyt.chat;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.COMPANY;
import static com.belritor.lyt.chat.ImTestSupport.SECRET;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.config.LYTChatConfig;
import com.belritor.lyt.chat.exception.ConnectionResult;
import com.belritor.lyt.chat.manager.LYTChatConfigManager;
import com.belritor.lyt.chat.manager.listener.LYTClientConnectionListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LYTClientLoginTest {

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    @Test
    public void loginFetchesTokenAndMqttConfigThenConnectsAndSubscribes() throws Exception {
        StubServer server = ImTestSupport.server();
        CopyOnWriteArrayList<String> userPublishes = new CopyOnWriteArrayList<>();
        // Records each publish the stub server sees on sdk_user as "user payload", which the test
        // later matches against the expected pull request text.
        server.onTopic("sdk_user", (user, payload) -> userPublishes.add(user + " " + payload));
        LYTClient client = LYTClient.get();
        client.init(RuntimeEnvironment.getApplication(), APPKEY, SECRET, COMPANY);
        // Function 2 is what leads to the group offline pull checked below; client type 2 is read
        // back from the stored config after login.
        client.setES(6).setClientType(2).setFunction(2);
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicBoolean heard = new AtomicBoolean();
        client.getMQTTManager().addClientConnectionListener(new LYTClientConnectionListener() {
            @Override
            public void onLYTClientConnectionSuccess() {
                heard.set(true);
            }

            @Override
            public void onLYTClientConnectionError(Throwable cause) {
            }
        });

        client.getUserManager().login("1001").listener(ImTestSupport.loginListener(result));

        await(() -> result.get() != null);
        assertEquals("ok", result.get());
        LYTChatConfig config = client.getChatConfigPrivate();
        assertEquals("1001", config.getUserId());
        // The stored token must be one the stub server issued, and it maps back to the logged-in
        // user.
        assertEquals("1001", server.userOf(config.getToken()));
        assertEquals(2, config.getClientType());
        await(() -> client.getMQTTManager().isConnected());
        for (String topic : new String[]{"1001", "1001/3", "ant/" + COMPANY, "ant/" + config.getToken()}) {
            String full = APPKEY + "/" + topic;
            // Each subscription is awaited on its own because they may complete in any order after
            // the connection.
            await(() -> server.isSubscribed("1001", full));
        }
        // function 2: the groups' offline messages are asked for once connected
        await(() -> userPublishes.contains("1001 [[\"0002\"],[\"" + APPKEY + "\",\"1001\",\"3\",\"[\\\"-1\\\"]\"]]"));
        // The connection listener registered before login must also have fired.
        await(heard::get);
    }

    @Test
    public void function3AsksForTheGroupsOfflineMessagesOnEachConnection() throws Exception {
        StubServer server = ImTestSupport.server();
        ImTestSupport.login("1005");
        ImTestSupport.Got<LYTGroupInfo> group = new ImTestSupport.Got<>();
        // The first user creates a group containing 1006, so 1006 has a group id to pull offline
        // messages for; the expected pull text embeds that id where the function 2 test expects
        // -1.
        LYTClient.get().getGroupManager().createGroup("team", new ArrayList<>(Arrays.asList("1006")), null).listener(group);
        String pull = "1006 [[\"0002\"],[\"" + APPKEY + "\",\"1006\",\"3\",\"[\\\"" + group.get().getGroupId() + "\\\"]\"]]";
        // The first session ends before the sdk_user recorder is installed, so only publishes from
        // 1006's session are recorded.
        ImTestSupport.logout();
        CopyOnWriteArrayList<String> userPublishes = new CopyOnWriteArrayList<>();
        server.onTopic("sdk_user", (user, payload) -> userPublishes.add(user + " " + payload));
        LYTClient client = LYTClient.get();
        client.init(RuntimeEnvironment.getApplication(), APPKEY, SECRET, COMPANY);
        client.setES(6).setFunction(3);
        client.getUserManager().login("1006").listener(ImTestSupport.loginListener(new AtomicReference<>()));
        await(() -> userPublishes.contains(pull));

        // Clearing first means the second await can only pass on a publish sent for the new
        // connection.
        userPublishes.clear();
        client.getMQTTManager().close();
        client.getMQTTManager().connect();

        await(() -> userPublishes.contains(pull));
    }

    @Test
    public void setConfigBeforeInitIsDropped() {
        LYTClient client = LYTClient.get();
        // Before init, setConfig still returns the client for chaining but leaves no config
        // behind.
        assertSame(client, client.setConfig(APPKEY, SECRET, COMPANY, "1007"));
        assertNull(client.getChatConfigPrivate());
    }

    @Test
    public void loginTheServerRefusesOrFailsReportsItsCode() throws Exception {
        StubServer server = ImTestSupport.server();
        LYTClient client = LYTClient.get();
        client.init(RuntimeEnvironment.getApplication());
        // A wrong secret makes the login fail with code 1002, and no connection or subscription
        // may follow.
        client.setES(6).setConfig(APPKEY, "not-the-secret", COMPANY, "1002");
        AtomicReference<Object> result = new AtomicReference<>();

        client.getUserManager().login("1002").listener(ImTestSupport.loginListener(result));

        await(() -> result.get() != null);
        assertEquals(1002, ((ConnectionResult) result.get()).getErrorCode());
        assertFalse(client.getMQTTManager().isConnected());
        assertFalse(server.isSubscribed("1002", APPKEY + "/1002"));

        client.setConfig(APPKEY, SECRET, COMPANY, "1002");
        // With the right secret restored, the stub now fails the MQTT config request, which must
        // surface as code 500.
        server.failing.add("im/mqttConfig");
        try {
            // Resetting the reference makes await wait for the second login's result instead of
            // returning the first.
            result.set(null);
            client.getUserManager().login("1002").listener(ImTestSupport.loginListener(result));
            await(() -> result.get() != null);
        } finally {
            // The failure list is cleared even if the login times out, so later requests to the
            // stub succeed again.
            server.failing.clear();
        }
        assertEquals(500, ((ConnectionResult) result.get()).getErrorCode());
    }

    @Test
    public void exitClosesTheConnectionAndLetsAnotherUserLogIn() throws Exception {
        StubServer server = ImTestSupport.server();
        ImTestSupport.login("1003");
        LYTClient client = LYTClient.get();

        client.getUserManager().exit("1003").listener(ImTestSupport.loginListener(new AtomicReference<>()));
        await(() -> !client.getMQTTManager().isConnected() && !server.isSubscribed("1003", APPKEY + "/1003"));
        ImTestSupport.logout(); // ExitSubscribeOn closes once more on a worker; logout lets it end before the reset
        assertNull(client.getChatConfigPrivate());

        ImTestSupport.login("1004");
        // A second account logging in after exit subscribes its own topics and has its id stored
        // in the config.
        assertTrue(server.isSubscribed("1004", APPKEY + "/1004/3"));
        assertEquals("1004", client.getChatConfigPrivate().getUserId());
    }

    @Test
    public void mqttInfoSetAsTextReadsBack() {
        LYTClient client = LYTClient.get();
        client.init(RuntimeEnvironment.getApplication(), APPKEY, SECRET, COMPANY);
        // The JSON string is parsed into the info object that getLYTMQTTInfo returns.
        client.getChatConfigPrivate().setLYTMQTT("{\"host\":\"localhost\",\"port\":\"1883\",\"clientId\":\"c\"}");
        assertEquals("localhost", client.getChatConfigPrivate().getLYTMQTTInfo().getHost());
    }

    @Test
    public void lastLoginPasswordIsNotWrittenToPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        new LYTChatConfigManager(app).setLastLoginPwd("secret");
        // Every value in the default shared preferences is scanned, so the password must not
        // appear under any key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("secret"));
    }
}
