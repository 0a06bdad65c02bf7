/*
 * Base screen for SDK activities. onCreate sets a shell layout with two network banners and a
 * title bar, registers a NetworkMonitor and prepares the loading dialog factory. A subclass then
 * calls inflateContent, which fills a ViewStub with its layout, wires the title bar and calls
 * initViews then initData. The monitor stays registered until onDestroy, which also hides the
 * loading dialog.
 */
package com.dortevo.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevo.sdk.R;
import com.dortevo.sdk.compts.InfoSubmitActivity;
import com.dortevo.sdk.compts.LeaveMsgActivity;
import com.dortevo.sdk.compts.NewLeaveMsgActivity;
import com.dortevo.sdk.util.LoadingDialogFactory;
import com.dortevo.sdk.util.LogUtil;
import com.dortevo.sdk.util.NetworkMonitor;

/**
 * 基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The title bar views are looked up in inflateContent and stay null until it runs.
     */
    TextView titleView;
    ImageView leftButton;
    public TextView rightView;

    Dialog loadingDialog;
    /**
     * Compared in onDisconnected: when it is not one of the three form screens, including when
     * null, the notification banner is shown.
     */
    public Context hostContext;
    private ViewStub contentStub;

    protected abstract void initViews();

    protected abstract void initData();

    NetworkMonitor networkMonitor = new NetworkMonitor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_sdk_base_activity);
        final LinearLayout llNet = (LinearLayout) findViewById(R.id.ll_net);
        final LinearLayout llNotific = (LinearLayout) findViewById(R.id.ll_notific);
        networkMonitor.register(this);
        // The callback captures the two banner views found just above, so it only works with the
        // shell layout set in this onCreate.
        networkMonitor.callback = new NetworkMonitor.LifecycleCallback() {
            @Override
            public void onConnected() {
                // On connect ll_net is shown and ll_notific is hidden.
                llNet.setVisibility(View.VISIBLE);
                llNotific.setVisibility(View.GONE);
            }

            @Override
            public void onDisconnected() {
                // The three form screens hide both banners on disconnect; every other screen shows
                // ll_notific instead.
                if (!(hostContext instanceof InfoSubmitActivity)
                        && !(hostContext instanceof LeaveMsgActivity) && !(hostContext instanceof NewLeaveMsgActivity)) {
                    llNet.setVisibility(View.GONE);
                    llNotific.setVisibility(View.VISIBLE);
                }
                else {
                    llNotific.setVisibility(View.GONE);
                    llNet.setVisibility(View.GONE);
                }
            }
        };

        LoadingDialogFactory.setup(this);
    }

    /**
     * Call once, after onCreate: a ViewStub replaces itself when inflated, so a second call finds
     * no stub.
     */
    public final void inflateContent(int layoutId, String title) {
        contentStub = (ViewStub) findViewById(R.id.layout_base_content);
        contentStub.setLayoutResource(layoutId);

        View content = contentStub.inflate();
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN hides the keyboard, so a drag or tap triggers it once, not on
                // every move event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtil.debug("", "hideSoftKeyboard");
                    Activity activity = BaseActivity.this;
                    final View localView = activity.getWindow().getDecorView();
                    if (localView != null) {
                        final InputMethodManager localInputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // Hide the soft keyboard shortly after the touch
                        localView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
                            }
                        }, 100L);
                    }
                }
                // Returning false leaves the touch unconsumed, so the content's own touch handling
                // still runs.
                return false;
            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightView = (TextView) findViewById(R.id.tv_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after titleView is found; setTitleText ignores calls made while it is still null.
        setTitleText(title);

        // initViews runs before initData so data loading can fill views that already exist.
        initViews();
        initData();
    }

    /**
     * Replaces the default finish() handler; leftButton exists only after inflateContent.
     */
    public final void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public final void startPage(Class<? extends Activity> targetPage) {
        startActivity(new Intent(this, targetPage));
    }

    public final void startPageWithExtras(Class<? extends Activity> targetPage, Bundle bundle) {
        Intent intent = new Intent(this, targetPage);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void setTitleText(String text) {
        // Before inflateContent, titleView is null and the text is silently dropped.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing dialog as the activity goes away; on the UI thread runOnUiThread
        // runs it at once.
        hideLoading();
        networkMonitor.unregister(this);
    }

    public final void showLoading() {
        // The text is read on the calling thread and captured for the UI-thread runnable.
        final String loadingText = getString(R.string.loading);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips showing a dialog on an activity that is already finishing.
                if (isFinishing()) {
                    return;
                }

                try {
                    // One dialog per activity is created on first use and reused on later calls.
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialogFactory.createDialog(BaseActivity.this);
                    }

                    loadingDialog.show();
                    if (loadingDialog != null) {
                        ((TextView) loadingDialog.findViewById(R.id.loading_tv)).setText(loadingText);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    // Calling this before showLoading, or twice, does nothing because of the null
                    // and isShowing checks.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
