/*
 * Keeps one process-wide push registration, choosing a vendor push SDK by device manufacturer and
 * relaying its events to listeners held by weak reference. Callers set the Xiaomi or Meizu
 * credentials and then call init. init builds a VendorPushSdk only when the manufacturer matches,
 * then registers it. On other devices pushSdk stays null, and register and unregister do nothing.
 * Incoming events arrive through the package-private onRegister, onReceiveMessage and
 * onNotificationClicked, which update regInfo where needed and fan out to every live listener.
 */
package com.belritor.lyt.chat.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushSdkHelper {
    private static PushSdkHelper mInstance = new PushSdkHelper();
    private Config config;
    private DeviceRegInfo regInfo;
    private PushSdk pushSdk;
    private boolean clickNotificationLaunchApp;
    /**
     * Listeners are held weakly, so a registered object that is no longer referenced elsewhere is
     * not kept alive; cleared entries are skipped when events fan out and purged by
     * registerListener.
     */
    private List<WeakReference<PushListener>> pushListenerList = Collections.synchronizedList(
            new ArrayList<WeakReference<PushListener>>());

    public static PushSdkHelper get() {
        return mInstance;
    }

    private PushSdkHelper() {
        clickNotificationLaunchApp = true;
        config = new Config();
        regInfo = new DeviceRegInfo();
    }

    Config getConfig() {
        return config;
    }

    public DeviceRegInfo getRegInfo() {
        return regInfo;
    }

    /**
     * 清除通知栏通知
     * @param context
     */
    public void clearNotification(Context context) {
        if(context != null) {
            // cancelAll removes every notification this app has posted, not only push ones.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(nm != null) {
                nm.cancelAll();
            }
        }
    }

    /**
     * 设置小米厂商的appId、appKey
     * @param appId
     * @param appKey
     */
    public void setXiaomiConfig(String appId, String appKey) {
        // Stored only; init reads these values when it builds the SDK, so this must be called
        // before init to take effect.
        config.setXiaomiAppId(appId);
        config.setXiaomiAppKey(appKey);
    }

    /**
     * 设置魅族厂商的appId、appKey
     * @param appId
     * @param appKey
     */
    public void setMeizuConfig(String appId, String appKey) {
        config.setMeizuAppKey(appKey);
        config.setMeizuAppId(appId);
    }

    /**
     * 初始化推送服务
     * @param application
     */
    public void init(Application application) {
        // Build.MANUFACTURER is compared case-insensitively with the enum constant's name, so a
        // device reporting "xiaomi" or "XIAOMI" matches RegPlatform.Xiaomi.
        if (RegPlatform.Xiaomi.name().equalsIgnoreCase(Build.MANUFACTURER)) {
            pushSdk = new VendorPushSdk(application, RegPlatform.Xiaomi, config.getXiaomiAppId(), config.getXiaomiAppKey());
        } else if (RegPlatform.Meizu.name().equalsIgnoreCase(Build.MANUFACTURER)) {
            pushSdk = new VendorPushSdk(application, RegPlatform.Meizu, config.getMeizuAppId(), config.getMeizuAppKey());
        }
        // On a matching device, a repeated init builds a new VendorPushSdk and registers again.
        register();
    }

    /**
     * 注销推送
     */
    public void unregister() {
        if (pushSdk != null) {
            pushSdk.unregister();
        }
    }

    public void register() {
        if (pushSdk != null) {
            pushSdk.register();
        }
    }

    public void setClickNotificationLaunchApp(boolean clickNotificationLaunchApp) {
        this.clickNotificationLaunchApp = clickNotificationLaunchApp;
    }


    void onReceiveMessage(Context context, String msg) {
        for (WeakReference<PushListener> listenerWeakReference : pushListenerList) {
            PushListener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onReceiveMessage(context, msg);
            }
        }
    }


    void onRegister(Context context, RegPlatform platform, String regId) {
        // The id is saved before listeners run, so a listener reading getRegInfo() sees the new
        // value.
        regInfo.setRegId(regId);
        for (WeakReference<PushListener> listenerWeakReference : pushListenerList) {
            PushListener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onRegister(context, platform, regId);
            }
        }
    }


    void onNotificationClicked(Context context) {
        for (WeakReference<PushListener> listenerWeakReference : pushListenerList) {
            PushListener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onNotificationClicked(context);
            }
        }

        // Listeners are notified first; the app's launch intent is then started unless
        // setClickNotificationLaunchApp(false) was called, the default being true.
        if (clickNotificationLaunchApp) {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(intent);
        }
    }


    /**
     * Adds or removes a listener by identity (==) and also drops entries whose referent was
     * collected; registering a listener that is already present changes nothing.
     */
    public void registerListener(PushListener pushListener, boolean register) {
        if (pushListener == null) {
            return;
        }

        List<WeakReference<PushListener>> rmList = new ArrayList<WeakReference<PushListener>>();
        boolean exists = false;

        // Example: with list [A, cleared, B] and registerListener(B, false), i=1 queues the
        // cleared entry, i=2 removes B and breaks, and the purge then leaves [A].
        for (int i = 0; i < pushListenerList.size(); i++) {
            PushListener listener = pushListenerList.get(i).get();
            if (listener == null) {
                rmList.add(pushListenerList.get(i));
            } else if (pushListener == listener) {
                exists = true; //已经注册过了
                if (!register) {
                    pushListenerList.remove(i);
                    // Entries after i are not scanned on this pass, so any cleared references
                    // among them wait for a later call.
                    break;  //退出循环
                }
            }
        }

        // Cleared entries are removed after the loop rather than inside it, so the index-based
        // scan is not shifted mid-pass.
        for (WeakReference<PushListener> rm : rmList) {
            pushListenerList.remove(rm);
        }
        rmList.clear();

        // Appends only when registering a listener not found in the scan; unregistering one that
        // was never added is a no-op.
        if (!exists && register) {  //没有注册，追加
            pushListenerList.add(new WeakReference<PushListener>(pushListener));
        }
    }

    /**
     * The helper keeps only a weak reference to each implementation, so the caller must hold the
     * listener itself for it to keep receiving events.
     */
    public interface PushListener {
        /**
         * 接收消息
         * @param context
         * @param msg
         */
        void onReceiveMessage(Context context, String msg);

        /**
         * 注册结果回调
         * @param context
         * @param platform
         * @param regId
         */
        void onRegister(Context context, RegPlatform platform, String regId);

        /**
         * 点击通知回调
         * @param context
         */
        void onNotificationClicked(Context context);
    }
}
