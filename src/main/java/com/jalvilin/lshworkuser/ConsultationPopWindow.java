/*
 * A popup that offers to call mPhone. BasePopwindown's constructor runs initView, which builds the
 * view and shows it. onShow writes the number into the text before the base class shows it. The
 * call button uses mView as the activity that starts the call.
 */
package com.jalvilin.lshworkuser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ConsultationPopWindow extends BasePopwindown {

    public String mPhone;
    public Activity mView;
    // set in initView, which runs inside the super constructor: no initialiser here
    private TextView mPhoneText;

    public ConsultationPopWindow(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_consultation, null);
        mPhoneText = view.findViewById(R.id.pop_phone);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        };
        // A tap anywhere on the backdrop dismisses the popup, and so does the cancel button.
        view.setOnClickListener(dismiss);
        view.findViewById(R.id.pop_cancel).setOnClickListener(dismiss);
        view.findViewById(R.id.pop_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CALL_PHONE granted the number is called at once. Without it, the dialer
                // opens with the number filled in, which needs no permission.
                boolean granted = ActivityCompat.checkSelfPermission(mView, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED;
                mView.startActivity(new Intent(granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                        Uri.parse("tel:" + mPhone)));
                onDismiss();
            }
        });
        showPop(view);
    }

    @Override
    public void onShow(View view) {
        // The number is set here, not in initView, because mPhone can only be assigned after the
        // constructor has returned.
        mPhoneText.setText(mPhone);
        super.onShow(view);
    }
}
