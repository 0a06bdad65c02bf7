/*
 * Handles the config response requested through the re-login span. On a successful config it
 * stores the config and clears sessionEnded. It then opens LeaveMsgActivity when the service total
 * is zero, or a new ChatActivity otherwise, clears the session, and finishes the current activity.
 * A null or unsuccessful config and any error leave everything unchanged.
 */
package com.dortevo.sdk.chatlist;

import com.dortevo.sdk.compts.ChatActivity;
import com.dortevo.sdk.compts.LeaveMsgActivity;
import com.dortevo.sdk.http.ApiCallback;
import com.dortevo.sdk.model.CompanyConfig;
import com.dortevo.sdk.util.SdkConfig;

// 公司配置请求回调
final class CompanyConfigCallback extends ApiCallback {
    final ChatListAdapter adapter;

    CompanyConfigCallback(ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(Object result) {
        CompanyConfig config = (CompanyConfig) result;
        if (config != null && config.isSuccess()) {
            SdkConfig.setCompanyConfig(config);
            SdkConfig.sessionEnded = false;

            if (config.getServiceTotal() == 0) {
                // The cast holds because reLoginSpan only starts this chain when the context is a
                // ChatActivity.
                ChatActivity active = (ChatActivity) adapter.context;
                active.startPage(LeaveMsgActivity.class);
                // The session is cleared after the next page is started and before the current
                // activity finishes.
                SdkConfig.clearSession();
                active.finish();
            } else {
                ChatActivity active = (ChatActivity) adapter.context;
                active.startPage(ChatActivity.class);
                SdkConfig.clearSession();
                active.finish();
            }
        }
    }

    @Override
    public void onError(int errorCode, Throwable t) {
    }
}
