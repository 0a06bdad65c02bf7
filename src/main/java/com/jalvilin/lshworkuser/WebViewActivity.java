/*
 * Shows the page from the intent's "url" extra in a full-screen MyWebView, and reloads it when an
 * activity it started answers request 1000 with result 888.
 */
package com.jalvilin.lshworkuser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private MyWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new MyWebView(this);
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getExtras().getString("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 888) {
            mWebView.reload();
        }
    }
}
