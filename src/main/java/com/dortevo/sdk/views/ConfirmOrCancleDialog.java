/*
 * A dialog with no title and two buttons that passes the cancel and confirm taps to one listener.
 * It hands itself to the listener so the listener can dismiss it, because the buttons do not
 * dismiss it themselves.
 */
package com.dortevo.sdk.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dortevo.sdk.R;

public class ConfirmOrCancleDialog extends Dialog {
    private OnItemClickListener listener;

    public ConfirmOrCancleDialog(Context context) {
        super(context);
        // Window features must be requested before content is added, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_sdk_confirm_dialog);
        findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (listener != null) listener.onCancle(ConfirmOrCancleDialog.this);
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm(ConfirmOrCancleDialog.this);
            }
        });
    }

    /** With true the dialog pops in and out with the system's dialog animation. */
    public void setAnimated(boolean animate) {
        // A value of 0 turns off the window animation.
        getWindow().setWindowAnimations(animate ? android.R.style.Animation_Dialog : 0);
    }

    public ConfirmOrCancleDialog setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        // Returns the dialog so calls can be chained, e.g. new
        // ConfirmOrCancleDialog(ctx).setOnItemClickListener(l).show().
        return this;
    }

    public interface OnItemClickListener {
        void onCancle(ConfirmOrCancleDialog dialog);

        void onConfirm(ConfirmOrCancleDialog dialog);
    }
}
