package com.dortevo.sdk.compts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belritor.lyt.chat.ImTestSupport;
import com.dortevo.sdk.R;
import com.dortevo.sdk.api.ChatSdkRequest;
import com.dortevo.sdk.db.ChatDbHelper;
import com.dortevo.sdk.http.ApiClient;
import com.dortevo.sdk.util.SdkConfig;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CsArea;
import stubserver.StubServer;

/**
 * Runs the customer-service SDK as a host does, against the shared stand-in server: starts it with
 * ChatSdkRequest, opens the activities it starts, and runs ChatService for the intents it is sent
 * (Robolectric records services without running them), each as a copy, as the system hands it
 * over. One process of the SDK per test: tearDown resets what a new process would not have.
 */
public final class CsTestSupport {
    public static final String APP_KEY = "host-app-key";
    private static ServiceController<ChatService> service;
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    private CsTestSupport() {
    }

    public static StubServer server() throws Exception {
        return StubServer.shared();
    }

    /** The customer-service part of the server, reloaded from its data file. */
    public static CsArea freshCompany() throws Exception {
        CsArea cs = server().area(CsArea.class);
        cs.reset();
        return cs;
    }

    /** What the host does (README): the SDK's entry screen is then the next started activity. */
    public static void startAsHost() throws Exception {
        ChatSdkRequest request = new ChatSdkRequest(RuntimeEnvironment.getApplication());
        request.setServerUrl(server().baseUrl() + "/", null);
        request.setAppKey(APP_KEY);
        request.setCompanyCode(server().area(CsArea.class).company.companyCode);
        request.sendToTarget();
    }

    /**
     * A company without topics or form goes straight to the chat, which starts a session the
     * visitor listens to and shows it (greetings, hot questions, history).
     */
    public static ChatActivity openChat(CsArea cs) throws Exception {
        cs.company.topics.clear();
        cs.company.visitorConfig.put("isShow", "1");
        startAsHost();
        open(InfoSubmitActivity.class);
        ChatActivity chat = awaitOpen(ChatActivity.class);
        awaitGreeting(chat, cs);
        StubServer server = server();
        await(() -> SdkConfig.getRoomId() != null
                && server.isSubscribed(SdkConfig.getVisitorId(), cs.company.antAppkey + "/" + SdkConfig.getRoomId())
                && chat.adapter.getItems().containsAll(chat.chatMessages));
        return chat;
    }

    /**
     * Lets the chat's greetings and hot questions arrive before its service asks for the session,
     * as they usually do: only the main looper runs meanwhile.
     */
    public static void awaitGreeting(ChatActivity chat, CsArea cs) throws InterruptedException {
        int expected = cs.company.salutatories.size() + (cs.company.hotQuestions.isEmpty() ? 0 : 1);
        for (int i = 0; i < 750 && chat.chatMessages.size() < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the message list, laid out as on a phone. */
    public static String shown(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.lv_msg);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 10000);
        return texts(list);
    }

    /** The text of the chat's notice bar (agent, robot or queue place). */
    public static String notice(Activity chat) {
        return ((TextView) chat.findViewById(R.id.tv_notific)).getText().toString();
    }

    /** The last visible text view of the tree whose text contains the given text. */
    public static TextView textView(View root, String text) {
        TextView found = null;
        for (TextView view : textViews(root)) {
            if (view.getText().toString().contains(text)) {
                found = view;
            }
        }
        assertNotNull("not shown: " + text, found);
        return found;
    }

    /** Taps the link inside the text view, as LinkMovementMethod does. */
    public static void tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** Builds the next activity the SDK started, which must be of the given type. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(openNext());
    }

    /** Builds the next activity the SDK started. */
    @SuppressWarnings("unchecked")
    public static Activity openNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            ActivityController<Activity> controller = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            activities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to 15 s for the condition, running main-looper work and ChatService's intents meanwhile. */
    public static void await(BooleanSupplier condition) {
        if (!within(15000, condition)) {
            throw new AssertionError("timed out");
        }
    }

    /** Whether the condition holds within the time, running the SDK's pending work meanwhile. */
    public static boolean within(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runPending();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        runPending();
        return true;
    }

    /** Waits until the SDK starts an activity of the given type, then opens it. */
    public static <T extends Activity> T awaitOpen(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        return open(type);
    }

    private static void runPending() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(ChatService.class).create();
            }
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            service.get().onStartCommand(Intent.CREATOR.createFromParcel(parcel), 0, 1);
            parcel.recycle();
        }
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a view tree, in order, for checking what a screen shows. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (TextView text : textViews(view)) {
            out.append(text.getText()).append('\n');
        }
        return out.toString();
    }

    /** The visible text views of a view tree, in order. */
    public static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** A form POST to the stand-in server, as another client would send it; returns the reply text. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Ends the SDK's "process": activities, service, messaging client and the SDK's static state. */
    public static void tearDown() throws Exception {
        Field field = ApiClient.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        OkHttpClient http = (OkHttpClient) field.get(null);
        if (http != null) {
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return http.dispatcher().runningCallsCount() == 0;
            });
        }
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        activities.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        ImTestSupport.logout();
        ChatService.messageListener = null;
        ChatService.chatRoomListener = null;
        SdkConfig.setInitPid(-1);
        SdkConfig.setCompany(null);
        SdkConfig.resetSession();
        SdkConfig.clearSession();
        reset(ChatDbHelper.class, "sharedInstance");
        reset(EventBus.class, "defaultInstance");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
