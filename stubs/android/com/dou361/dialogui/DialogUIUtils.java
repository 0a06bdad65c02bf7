// Stand-in for the dialogui library's DialogUIUtils: a bottom sheet built as a plain AlertDialog.
package com.dou361.dialogui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.dou361.dialogui.listener.DialogUIItemListener;

import java.util.List;

public class DialogUIUtils {

    public static Dialog showBottomSheetAndCancel(Context context, List<? extends CharSequence> words,
                                                  CharSequence bottomTxt, final DialogUIItemListener listener) {
        final CharSequence[] items = words.toArray(new CharSequence[0]);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onItemClick(items[which], which);
                    }
                })
                .setNegativeButton(bottomTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onBottomBtnClick();
                    }
                })
                .create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
