/*
 * Wraps the vendor push SDK for one platform and credential pair. register hands the SDK this
 * object as its receiver, and the SDK's callbacks for a registration id, a message or a
 * notification click are passed to the PushSdkHelper singleton.
 */
package com.belritor.lyt.chat.push;

import android.content.Context;

import vendorpush.VendorPush;

/**
 * The push service of the device's vendor, reached through the vendor's SDK; what it hands back
 * goes to PushSdkHelper.
 */
class VendorPushSdk implements PushSdk, VendorPush.Receiver {
    private final Context context;
    private final RegPlatform platform;
    private final String appId;
    private final String appKey;

    VendorPushSdk(Context context, RegPlatform platform, String appId, String appKey) {
        this.context = context;
        this.platform = platform;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void register() {
        // platform.name() is the enum constant's name, for example "Xiaomi", which tells the SDK
        // which vendor to register with.
        VendorPush.register(context, platform.name(), appId, appKey, this);
    }

    @Override
    public void unregister() {
        VendorPush.unregister(this);
    }

    @Override
    public void onRegister(Context context, String regId) {
        // The platform is added so the helper knows which vendor the id came from.
        PushSdkHelper.get().onRegister(context, platform, regId);
    }

    @Override
    public void onMessage(Context context, String message) {
        PushSdkHelper.get().onReceiveMessage(context, message);
    }

    @Override
    public void onNotificationClicked(Context context) {
        PushSdkHelper.get().onNotificationClicked(context);
    }
}
