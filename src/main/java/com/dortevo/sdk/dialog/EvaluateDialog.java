package com.dortevo.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.dortevo.sdk.R;

/**
 * Asks for a satisfaction level (5 best, 1 worst). Opened from an evaluation invitation
 * (fromInvite) it only submits or cancels; opened to end the session it can also end without an
 * evaluation.
 */
public class EvaluateDialog extends Dialog implements View.OnClickListener {
    public EvaluateCallback callback;
    private final boolean fromInvite;

    public EvaluateDialog(Context context, boolean fromInvite, boolean transferEnabled) {
        super(context);
        this.fromInvite = fromInvite;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_sdk_evaluate_dialog);
        findViewById(R.id.btn_evaluate_submit).setOnClickListener(this);
        findViewById(R.id.btn_evaluate_cancel).setOnClickListener(this);
        View end = findViewById(R.id.btn_evaluate_end);
        end.setOnClickListener(this);
        end.setVisibility(fromInvite ? View.GONE : View.VISIBLE);
    }

    private int satisfaction() {
        int checked = ((RadioGroup) findViewById(R.id.rg_satisfaction)).getCheckedRadioButtonId();
        int[] ids = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == checked) {
                return i + 1;
            }
        }
        return 5;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_evaluate_submit) {
            callback.onSubmit(fromInvite, false, satisfaction());
        } else if (id == R.id.btn_evaluate_end) {
            callback.onDismiss(false, true);
        } else if (fromInvite) {
            callback.onCancel(true, true);
        }
    }

    public abstract static class EvaluateCallback {
        /** canceled is true when the dialog came from an invitation (the session goes on). */
        public void onSubmit(boolean canceled, boolean finish, int comment) {}

        /** Closed from the end-of-session dialog: end is true to end without an evaluation. */
        public void onDismiss(boolean canceled, boolean end) {}

        /** Closed from an invitation without an evaluation. */
        public void onCancel(boolean clickCloseButton, boolean fromInvite) {}
    }
}
