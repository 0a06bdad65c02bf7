/*
 * A WebView with JavaScript and DOM storage turned on, links followed inside the view, and a
 * JSInterface bound to the activity and this view exposed to pages.
 */
package com.jalvilin.lshworkuser;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {

    /** The name under which pages reach JSInterface: window.lshwork.openWin(...) */
    public static final String BRIDGE_NAME = "lshwork";

    public MyWebView(Activity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation in this view instead of handing it to
        // another app.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new JSInterface(activity, this), BRIDGE_NAME);
    }
}
