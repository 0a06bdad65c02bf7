/*
 * Holds a company code and app key and, in sendToTarget, checks both, pushes them with the
 * application context into the SDK's static config and HTTP client, and opens the info-submit
 * screen. setAppKey and setCompanyCode must come before sendToTarget. setServerUrl and
 * setNeedUpgradeService write to SdkConfig as soon as they are called, not at launch.
 */
package com.dortevo.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dortevo.sdk.chatview.state.ChatViewManager;
import com.dortevo.sdk.compts.InfoSubmitActivity;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.http.ApiClient;

public class ChatSdkRequest {
    private Context appContext;
    private String companyCode;
    private String appKey;

    public ChatSdkRequest(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is not null");
        }
        // Keeping the application context means this object never holds the caller's Activity
        // alive.
        this.appContext = context.getApplicationContext();
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void sendToTarget() {
        // TextUtils.isEmpty rejects both null and "", so either case throws before any config is
        // written.
        if (TextUtils.isEmpty(companyCode)) {
            throw new NullPointerException("companyCode is not empty, please invoke setCompanyCode()");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new NullPointerException("appKey is not empty, please invoke setAppKey()");
        }
        ChatViewManager.getInstance().init(appContext);
        ApiClient.setContext(appContext);
        SdkConfig.setAppKey(appKey);
        SdkConfig.setCompanyCode(companyCode);
        // Every launch through this path turns debug mode off, overriding any earlier value.
        SdkConfig.debugMode = false;
        Intent intent = new Intent(appContext, InfoSubmitActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a non-Activity
        // context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * App 应用认证的Key
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setNeedUpgradeService(Context context) {
        String pkgName = context.getPackageName();
        // The flag is true only when the caller's package name equals this literal; any other host
        // writes false.
        SdkConfig.setNeedUpgradeService("org.example.hostapp".equals(pkgName));
    }

    /**
     * 默认服务器Url，备用服务器Url
     * @param defaultUrl 默认服务器URL
     * @param cacheUrl 备用服务器Url
     */
    public void setServerUrl(String defaultUrl, String cacheUrl) {
        // Both URLs go into static fields at once with no null or format check.
        SdkConfig.baseUrl = defaultUrl;
        SdkConfig.secondaryUrl = cacheUrl;
    }
}
