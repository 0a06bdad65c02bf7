/*
 * Presents a message form and submits it through RequestApi.leaveMessage. Its tips text, content
 * hint and the optional email, phone and name fields are set by a server request started in
 * onCreate. setupField stores each optional field's required flag as a Boolean view tag and adds a
 * suffix to the field's hint; validateField reads that tag at submit time, so the settings
 * response drives validation. Content is always required, and the other fields are checked in the
 * order email, phone, name. Leaving the page goes through closeAndReturn, which starts
 * ChatActivity when the intent flagged a transfer.
 */
package com.dortevo.sdk.compts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevo.sdk.R;
import com.dortevo.sdk.base.BaseActivity;
import com.dortevo.sdk.util.EmailValidator;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.util.ToastUtil;
import com.dortevo.sdk.http.ApiCallback;
import com.dortevo.sdk.http.RequestApi;
import com.dortevo.sdk.model.BaseResponseItem;
import com.dortevo.sdk.model.LeaveMsgInfo;
import com.dortevo.sdk.model.LeaveMsgItem;
import com.dortevo.sdk.model.ResponseItem;
import com.dortevo.sdk.model.UserExtraInfo;

public class NewLeaveMsgActivity extends BaseActivity implements View.OnClickListener {

    EditText contentEdit, emailEdit, phoneEdit, nameEdit;
    private TextView submitBtn;
    TextView cueTips;
    private boolean fromTransfer;

    /**
     * Resets the tag to false first, so a field that is hidden or not marked required counts as
     * optional; only a field that is both shown and required gets true. Visibility is only ever
     * set to VISIBLE here, so a field that is not shown keeps whatever the layout gives it. The
     * suffix is appended to the current hint, so a second call on the same field would append it
     * again.
     */
    final void setupField(EditText field, boolean show, boolean mustInput) {
        field.setTag(false);
        if (show) {
            field.setVisibility(View.VISIBLE);
            if (mustInput) {
                field.setTag(true);
                field.setHint(field.getHint() + getString(R.string.must_input));
            } else {
                field.setHint(field.getHint() + getString(R.string.can_not_input));
            }
        }
    }

    // The field's tag tells whether it is required; it is null until the form settings are loaded.
    private boolean validateField(EditText field, String emptyMsg) {
        // Traces: tag true with empty text sets emptyMsg and returns false; tag false with empty
        // text returns true. Any non-empty text, whatever the tag, falls through to the format
        // checks below.
        final String text = field.getText().toString();
        final Object tag = field.getTag();

        if (tag == null && TextUtils.isEmpty(text)) {
            return true;
        }

        boolean required = Boolean.TRUE.equals(tag);
        final boolean empty = TextUtils.isEmpty(text);
        if (!required && empty) {
            return true;
        }

        if (empty) {
            field.setError(emptyMsg);
            field.requestFocus();
            return false;
        }

        // The format check is picked by comparing field references, so only emailEdit and
        // phoneEdit have one; nameEdit passes as soon as it is non-empty.
        if (field == emailEdit) {
            if (!EmailValidator.isEmail(text)) {
                field.setError(getString(R.string.please_input_corrent_emial));
                field.requestFocus();
                return false;
            }
        } else if (field == phoneEdit) {
            // The pattern needs exactly eleven digits: a 1, then a digit from 3 to 9, then nine
            // more. So 13812345678 passes, while 12812345678 and any ten-digit number fail.
            final boolean matches = text.matches("^1[3-9]\\d{9}$");
            if (!matches) {
                field.setError(getString(R.string.please_input_corrent_phone));
                field.requestFocus();
                return false;
            }
        }

        return true;
    }

    final void closeAndReturn() {
        if (fromTransfer) {
            startPage(ChatActivity.class);
        }
        finish();
    }

    @Override
    protected final void initViews() {
        cueTips = (TextView) findViewById(R.id.leave_tips_msg);
        contentEdit = (EditText) findViewById(R.id.leave_msg_content);
        emailEdit = (EditText) findViewById(R.id.leave_msg_email);
        phoneEdit = (EditText) findViewById(R.id.leave_msg_phone);
        nameEdit = (EditText) findViewById(R.id.leave_msg_name);
        submitBtn = (TextView) findViewById(R.id.leaveSubmit);
    }

    @Override
    protected final void initData() {
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Starts true so that the && chain below decides it. The chain short-circuits, so only the
        // first failing field among email, phone and name gets an error and focus.
        boolean mustFill = true;
        int id = view.getId();
        if (id == R.id.leaveSubmit) {
            final String content = contentEdit.getText().toString();
            // Empty content is rejected whatever the server settings say, and the other fields are
            // not checked in that case.
            if (TextUtils.isEmpty(content)) {
                contentEdit.setError(getString(R.string.msg_content_not_null));
                contentEdit.requestFocus();
                mustFill = false;
            } else {
                mustFill = mustFill
                        && validateField(emailEdit, getString(R.string.email_not_null))
                        && validateField(phoneEdit, getString(R.string.phone_not_null))
                        && validateField(nameEdit, getString(R.string.name_not_null));
            }

            if (mustFill) {
                final LeaveMsgItem msgItem = new LeaveMsgItem();
                // Without user extra info, the company code, address, IP and topic id are all left
                // unset.
                UserExtraInfo userExtraInfo = SdkConfig.getUserExtraInfo();
                if (null != userExtraInfo) {
                    msgItem.setCompanyCode(SdkConfig.getCompanyCode());
                    msgItem.setAddress(userExtraInfo.getAddress());
                    msgItem.setIp(userExtraInfo.getIp());
                    msgItem.setTopicId(userExtraInfo.getTopicId());
                }
                msgItem.setContent(content);
                msgItem.setEmail(emailEdit.getText().toString());
                msgItem.setName(nameEdit.getText().toString());
                msgItem.setTelephone(phoneEdit.getText().toString());
                msgItem.setReason("0");
                // onFinish is the only place that hides this indicator.
                showLoading();
                RequestApi.leaveMessage(msgItem).enqueue(new ApiCallback() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, Throwable t) {
                        ToastUtil.show(NewLeaveMsgActivity.this, getString(R.string.request_failure));
                    }

                    @Override
                    public void onSuccess(Object entry) {
                        // A null response is ignored silently; a non-success one shows a toast and
                        // keeps the form open for another try.
                        final ResponseItem responseItem = ((ResponseItem) entry);
                        if (responseItem != null) {

                            if (responseItem.isSuccess()) {
                                ToastUtil
                                        .show(NewLeaveMsgActivity.this, "留言成功");
                                closeAndReturn();
                                finish();

                            } else {
                                ToastUtil.show(NewLeaveMsgActivity.this, "留言失败");
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(com.dortevo.sdk.R.layout.chat_sdk_activity_new_leave_msg, SdkConfig.getTitle(getString(com.dortevo.sdk.R.string.chat_sdk_name)));
        hostContext = this;
        // The extra is looked up under the same key as in LeaveMsgActivity; fromTransfer decides
        // whether closeAndReturn starts ChatActivity.
        fromTransfer = getIntent().getBooleanExtra("KEY_FROM_TRAFFER_SERVICE", false);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndReturn();
            }
        });

        // This settings request runs on every creation. Until it succeeds, the optional fields
        // keep null tags, which validateField treats as optional, and on error the form keeps its
        // layout defaults.
        showLoading();
        RequestApi.getLeaveMsgInfor().enqueue(new ApiCallback() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int errorCode, Throwable t) {
                ToastUtil.show(NewLeaveMsgActivity.this, getString(R.string.request_failure));
            }

            @Override
            public void onSuccess(Object entry) {
                final BaseResponseItem responseItem = (BaseResponseItem) entry;
                if (responseItem != null && responseItem.isSuccess()) {
                    final LeaveMsgInfo msgInfo = (LeaveMsgInfo) responseItem.getData();
                    // The tips text and content hint are replaced by server values before the
                    // three optional fields are configured.
                    cueTips.setText(msgInfo.getCue_content());
                    contentEdit.setHint(msgInfo.getContent_guide());

                    setupField(emailEdit, msgInfo.IsShowEmail(), msgInfo.isEmailNotNull());
                    setupField(phoneEdit, msgInfo.IsShowPhone(), msgInfo.isPhoneNotNull());
                    setupField(nameEdit, msgInfo.IsShowName(), msgInfo.isNameNotNull());
                }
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
