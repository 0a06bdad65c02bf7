/*
 * One web page per tab. newInstance puts the URL in the arguments, which survive re-creation, and
 * onCreateView builds a new MyWebView that loads it.
 */
package com.jalvilin.lshworkuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabFragment extends Fragment {

    public static TabFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        TabFragment fragment = new TabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is the fragment's root view, which MainActivity casts to MyWebView when it
        // reloads the page.
        MyWebView webView = new MyWebView(getActivity());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
