/*
 * Checks that PushSdkHelper picks its push path from the device manufacturer that ShadowBuild
 * sets. It must register with that vendor's config and report the registration id to the
 * PushListener. Messages and clicks are driven through VendorPush and delivered on the main
 * looper, which the test idles by hand. The listener turns every callback into a string in events,
 * so each test can check both the order and the content. PushSdkHelper.get() is used by every
 * test, and each test calls unregister at its end.
 */
package com.belritor.lyt.chat.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vendorpush.VendorPush;

@RunWith(RobolectricTestRunner.class)
public class PushSdkHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records each callback as text, in order, in the shared events list.
     */
    private final PushSdkHelper.PushListener listener = new PushSdkHelper.PushListener() {
        @Override
        public void onReceiveMessage(Context context, String msg) {
            events.add("message " + msg);
        }

        @Override
        public void onRegister(Context context, RegPlatform platform, String regId) {
            events.add("register " + platform + " " + regId);
        }

        @Override
        public void onNotificationClicked(Context context) {
            events.add("click");
        }
    };

    /** init on a device of the vendor, with that vendor's config; the id is kept and handed to the listeners. */
    private String register(String manufacturer) {
        // Sets Build.MANUFACTURER for the helper; events is cleared so only this registration is
        // counted.
        ShadowBuild.setManufacturer(manufacturer);
        events.clear();
        PushSdkHelper helper = PushSdkHelper.get();
        helper.setXiaomiConfig("mi-app", "mi-key");
        helper.setMeizuConfig("mz-app", "mz-key");
        helper.registerListener(listener, true);
        helper.init(app);
        // Idling the main looper runs the posted callbacks, so the register event is in events
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        String regId = helper.getRegInfo().getRegId();
        // Exactly one event: the registration, with the manufacturer and the id the helper keeps.
        assertEquals("[register " + manufacturer + " " + regId + "]", events.toString());
        return regId;
    }

    @Test
    public void eachVendorRegistersWithItsConfigAndDeliversUntilUnregistered() {
        String xiaomi = register("Xiaomi");
        // The id starts with the manufacturer and the app id from the matching config, followed by
        // '-'.
        assertTrue(xiaomi.startsWith("Xiaomi-mi-app-"));
        // push returns true while the id is registered and false after unregister; index 1 is used
        // because index 0 holds the register event.
        assertTrue(VendorPush.push(xiaomi, "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message hello", events.get(1));
        PushSdkHelper.get().unregister();
        assertFalse(VendorPush.push(xiaomi, "gone"));

        assertTrue(register("Meizu").startsWith("Meizu-mz-app-"));
        PushSdkHelper.get().unregister();
    }

    @Test
    public void notificationClickOpensTheLaunchActivityAndClearRemovesNotifications() {
        String regId = register("Xiaomi");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification, so that clearNotification below has something to remove.
        notifications.notify(1, new Notification());
        VendorPush.click(regId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("click", events.get(1));
        // The click must start the app's main activity as the next started activity.
        assertEquals("com.jalvilin.lshworkuser.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PushSdkHelper.get().clearNotification(app);
        assertEquals(0, shadowOf(notifications).size());
        PushSdkHelper.get().unregister();
    }
}
