/*
 * Shows a leave-a-message form with name, phone, email and message fields and posts it through
 * RequestApi.leaveMessage. On confirm, the name, the email and the message content are checked in
 * turn, and the first failure puts an error on that field. The email must be present and must pass
 * EmailValidator; the phone is sent without any check. Company code, address, IP and topic id are
 * copied in only when SdkConfig has user extra info. The close button, the title-bar left action,
 * the back key and a successful submit all leave through closeAndReturn.
 */
package com.dortevo.sdk.compts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dortevo.sdk.R;
import com.dortevo.sdk.base.BaseActivity;
import com.dortevo.sdk.util.EmailValidator;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.util.ToastUtil;
import com.dortevo.sdk.http.ApiCallback;
import com.dortevo.sdk.http.RequestApi;
import com.dortevo.sdk.model.LeaveMsgItem;
import com.dortevo.sdk.model.ResponseItem;
import com.dortevo.sdk.model.UserExtraInfo;

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = LeaveMsgActivity.class.getSimpleName();

    EditText nameEdit, mobileEdit, msgEdit, emailEdit;
    Button btnClose, btnConfirm;
    /**
     * Read once in onCreate from the KEY_FROM_TRAFFER_SERVICE intent extra, false when the extra
     * is absent; it decides whether closing also starts ChatActivity.
     */
    private boolean fromTransfer;

    /**
     * Calls startPage with ChatActivity before finishing, but only when fromTransfer is true;
     * otherwise it just finishes.
     */
    final void closeAndReturn() {
        if (fromTransfer) {
            startPage(ChatActivity.class);
        }
        finish();
    }

    @Override
    protected final void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        msgEdit = (EditText) findViewById(com.dortevo.sdk.R.id.et_msg);
        emailEdit = (EditText) findViewById(R.id.et_email);
        btnClose = (Button) findViewById(R.id.btn_close);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Depends on initViews having run first, because it dereferences both buttons that initViews
     * looks up.
     */
    @Override
    protected final void initData() {
        btnClose.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The activity is the single click listener for both buttons, so it branches on the view
        // id.
        int id = view.getId();
        if (id == com.dortevo.sdk.R.id.btn_close) {
            closeAndReturn();
        } else if (id == com.dortevo.sdk.R.id.btn_confirm) {
            final LeaveMsgItem msgItem = new LeaveMsgItem();
            // Without user extra info the item is sent with no company code, address, IP or topic
            // id, even though the company code itself comes straight from SdkConfig.
            UserExtraInfo userExtraInfo = SdkConfig.getUserExtraInfo();
            if (null != userExtraInfo) {
                msgItem.setCompanyCode(SdkConfig.getCompanyCode());
                msgItem.setAddress(userExtraInfo.getAddress());
                msgItem.setIp(userExtraInfo.getIp());
                msgItem.setTopicId(userExtraInfo.getTopicId());
            }

            String msgContent = msgEdit.getText().toString();
            String email = emailEdit.getText().toString();
            String name = nameEdit.getText().toString();
            String phone = mobileEdit.getText().toString();
            // Checks run in a fixed order: name, then email present, then email format, then
            // content. Each returns at the first failure, so only one field shows an error and
            // takes focus; the phone may be empty.
            if (TextUtils.isEmpty(name)) {
                nameEdit.setError("姓名不能为空");
                nameEdit.requestFocus();
                return;
            } else if (TextUtils.isEmpty(email)) {
                emailEdit.setError("邮箱不能为空");
                emailEdit.requestFocus();
                return;
            } else if (!EmailValidator.isEmail(email)) {
                emailEdit.setError("请输入正确的邮箱");
                emailEdit.requestFocus();
                return;
            } else if (TextUtils.isEmpty(msgContent)) {
                msgEdit.setError("留言内容不能为空");
                msgEdit.requestFocus();
                return;
            }
            msgItem.setContent(msgContent);
            msgItem.setEmail(email);
            msgItem.setName(name);
            msgItem.setTelephone(phone);
            msgItem.setReason("0");
            // Shown before the request is queued; onFinish is the only place that hides it.
            showLoading();
            RequestApi.leaveMessage(msgItem).enqueue(new ApiCallback() {
                @Override
                public void onFinish() {
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, Throwable t) {
                    ToastUtil.show(LeaveMsgActivity.this, getString(R.string.request_failure));
                }

                @Override
                public void onSuccess(Object entry) {
                    // The result is cast to ResponseItem and skipped when null, so a null result
                    // shows no toast.
                    final ResponseItem responseItem = ((ResponseItem) entry);
                    if (responseItem != null) {
                        Log.d(TAG, "leaveMessage--" + responseItem.getResult() + ",code=" + responseItem.getErrorCode());

                        // A non-success result only shows a toast and leaves the form open with
                        // its text, so the user can submit again.
                        if (responseItem.isSuccess()) {
                            ToastUtil
                                    .show(LeaveMsgActivity.this, "留言成功");
                            closeAndReturn();
                            finish();

                        } else {
                            ToastUtil.show(LeaveMsgActivity.this, "留言失败");
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(com.dortevo.sdk.R.layout.chat_sdk_activity_leave_msg, SdkConfig.getTitle(getString(R.string.chat_sdk_name)));
        hostContext = this;
        // The extra is looked up under the same key as in NewLeaveMsgActivity.
        fromTransfer = getIntent().getBooleanExtra("KEY_FROM_TRAFFER_SERVICE", false);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndReturn();
            }
        });
    }

    /**
     * The back key also goes through closeAndReturn, and the event is still passed to the
     * superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAndReturn();
        }
        return super.onKeyDown(keyCode, event);
    }
}
