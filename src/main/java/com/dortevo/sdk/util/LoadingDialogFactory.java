package com.dortevo.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dortevo.sdk.R;

public final class LoadingDialogFactory {
    /** Screens that show the loading dialog keep the keyboard from covering their input. */
    public static void setup(Activity activity) {
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Its layout holds R.id.loading_tv for the text. */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chat_sdk_loading);
        return dialog;
    }
}
