/*
 * Hosts four tab fragments, each showing a page from the tab_urls array, and switches between them
 * on BottomBar taps. initFragments keeps every created fragment in the manager under the tags
 * tab0..tab3 and only shows or hides them, so each page keeps its state. mCurrentTab tracks the
 * visible tab so onActivityResult can reload it.
 */
package com.jalvilin.lshworkuser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * A tab's position in this array is its index into tab_urls and the number in its fragment
     * tag.
     */
    private static final int[] TAB_IDS = {R.id.frag_01_ll, R.id.frag_02_ll, R.id.frag_03_ll, R.id.frag_04_ll};

    BottomBar mBottomBar;
    private int mCurrentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar.setOnClickListener(new BottomBar.IBottomBarItemClickListener() {
            @Override
            public void OnItemClickListener(int fragmentTabId) {
                initFragments(fragmentTabId);
            }
        });
        initFragments(R.id.frag_01_ll);
    }

    void initFragments(final int tabLlId) {
        // Fragment transactions belong on the main thread, so a call from another thread reposts
        // itself there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFragments(tabLlId);
                }
            });
            return;
        }
        String[] urls = getResources().getStringArray(R.array.tab_urls);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment fragment = fm.findFragmentByTag("tab" + i);
            if (TAB_IDS[i] == tabLlId) {
                mCurrentTab = i;
                // A fragment is created only the first time its tab is chosen. For example,
                // tapping frag_03_ll first adds tab2 with urls[2] and hides tab0.
                if (fragment == null) {
                    ft.add(R.id.main_content, TabFragment.newInstance(urls[i]), "tab" + i);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        // The commit is synchronous, so the next call finds a just-added fragment by its tag; it
        // also goes through after state has been saved.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 888 for request 1000 reloads the visible tab's page. The fragment's view is the
        // MyWebView that TabFragment returns.
        if (requestCode == 1000 && resultCode == 888) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + mCurrentTab);
            ((MyWebView) fragment.getView()).reload();
        }
    }
}
