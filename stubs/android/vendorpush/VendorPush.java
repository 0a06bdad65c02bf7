// Stands in for the phone vendors' push SDKs (no registry serves them): registers an app, hands back a registration id, and delivers what is pushed to it.
package vendorpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One device's vendor push service. Callbacks reach the app's receiver on the main thread, as a
 * vendor SDK's broadcasts do.
 */
public final class VendorPush {

    /** What the vendor's SDK calls in the app. */
    public interface Receiver {
        void onRegister(Context context, String regId);

        void onMessage(Context context, String message);

        void onNotificationClicked(Context context);
    }

    private static final Map<String, Receiver> receivers = new ConcurrentHashMap<>();
    private static final Map<String, Context> contexts = new ConcurrentHashMap<>();

    private VendorPush() {
    }

    /** Registers the app with the vendor's service (vendor, the app's id and key there); the id comes back through onRegister. */
    public static void register(Context context, String vendor, String appId, String appKey, Receiver receiver) {
        String regId = vendor + "-" + appId + "-" + UUID.nameUUIDFromBytes((appKey + context.getPackageName()).getBytes());
        receivers.put(regId, receiver);
        contexts.put(regId, context);
        post(() -> receiver.onRegister(context, regId));
    }

    public static void unregister(Receiver receiver) {
        receivers.values().remove(receiver);
    }

    /** Delivers a message to the device holding regId, as the vendor's server does; false when none is registered. */
    public static boolean push(String regId, String message) {
        Receiver receiver = receivers.get(regId);
        if (receiver != null) {
            post(() -> receiver.onMessage(contexts.get(regId), message));
        }
        return receiver != null;
    }

    /** The user taps the notification of a pushed message. */
    public static boolean click(String regId) {
        Receiver receiver = receivers.get(regId);
        if (receiver != null) {
            post(() -> receiver.onNotificationClicked(contexts.get(regId)));
        }
        return receiver != null;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
