/*
 * Runs a permission request in two calls linked by the request code. requestPermission calls back
 * at once or asks the system. The activity then passes the answer to handlePermissionResult.
 */
package com.dortevo.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.dortevo.sdk.util.ToastUtil;

/**
 * Request codes are indexes into PERMISSIONS.
 */
public final class PermissionHelper {
    /**
     * Order fixes the codes: 0 is RECORD_AUDIO, 4 is CAMERA, 8 is WRITE_EXTERNAL_STORAGE.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /** Calls back at once when the permission is already granted, else asks the user. */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        // A code outside 0 to 8 throws ArrayIndexOutOfBoundsException here.
        String permission = PERMISSIONS[requestCode];
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // Only the first result is read, since each request asks for one permission; an empty
        // array counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(requestCode);
        } else {
            // The toast says the permission was not granted; the callback is not called.
            ToastUtil.show(activity, "未获得权限，无法使用该功能");
        }
    }

    public interface PermissionCallback {
        /** The permission of requestCode is granted. */
        void onResult(int requestCode);
    }
}
