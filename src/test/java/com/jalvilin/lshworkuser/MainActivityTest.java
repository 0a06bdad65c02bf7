/*
 * Drives MainActivity and WebViewActivity under Robolectric and checks, through the shadow
 * WebView, which pages load and how the JavaScript bridge switches tabs, opens and closes windows
 * and reloads pages. Tab fragments are looked up by the tags "tab0" to "tab3" and are built only
 * when first opened, so an unvisited tab gives null. The window tests follow an intent chain:
 * openWin starts a WebViewActivity for a result with request code 1000, closeWin(1) finishes it
 * with result 888, and handing that result back makes the opener reload its WebView.
 */
package com.jalvilin.lshworkuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.jalvilin.lshworkuser.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt before every test, so no tab or window state carries over from one test to the next.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // setup() runs create, start, postCreate, resume and visible, so the first tab's fragment
        // and its page are in place before any assertion runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment tab(int i) {
        // Tab tags use a zero-based index, so tab(0) is the bar's frag_01 item with tab1.html;
        // null means that tab has never been opened.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + i);
    }

    private MyWebView web(int i) {
        // Relies on the fragment's root view being the MyWebView itself; any other root view makes
        // this cast throw.
        return (MyWebView) tab(i).getView();
    }

    static JSInterface bridge(MyWebView webView) {
        // The shadow WebView keeps each object passed to addJavascriptInterface, so tests can call
        // the bridge methods directly, as page script would.
        return (JSInterface) shadowOf(webView).getJavascriptInterface(MyWebView.BRIDGE_NAME);
    }

    @Test
    public void startShowsTabOneWithItsPageAndBridge() {
        assertTrue(main.findViewById(R.id.frag_01_tv).isSelected());
        assertTrue(main.findViewById(R.id.frag_01_iv).isSelected());
        assertEquals("http://localhost:8090/app/tab1.html", shadowOf(web(0)).getLastLoadedUrl());
        assertTrue(bridge(web(0)) != null);
        // The second tab's fragment does not exist until that tab is first opened.
        assertNull(tab(1));
    }

    @Test
    public void clickingTabsSwitchesFragmentsAndReselectChangesNothing() {
        main.findViewById(R.id.frag_02_ll).performClick();
        assertTrue(tab(0).isHidden());
        assertFalse(tab(1).isHidden());
        assertEquals("http://localhost:8090/app/tab2.html", shadowOf(web(1)).getLastLoadedUrl());

        // Holding the first WebView of tab two lets the test show that reselecting it and
        // switching back reuse the same fragment instead of rebuilding it.
        MyWebView second = web(1);
        main.findViewById(R.id.frag_02_ll).performClick();
        main.findViewById(R.id.frag_01_ll).performClick();
        main.findViewById(R.id.frag_01_ll).performClick();
        assertFalse(tab(0).isHidden());
        assertTrue(tab(1).isHidden());
        assertTrue(second == web(1));
        // Four clicks still leave only two fragments, tabs one and two, each created once.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void openTabFromBridgeThreadSwitchesTabAndBar() throws Exception {
        // openTab runs on a separate thread, as a bridge call from page script would; its
        // zero-based index 3 selects the fourth tab and tab4.html.
        Thread bridgeThread = new Thread(() -> bridge(web(0)).openTab(3));
        bridgeThread.start();
        bridgeThread.join();
        // Runs the work that openTab handed to the main thread, so the tab bar and fragments have
        // changed before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(R.id.frag_04_tv).isSelected());
        assertFalse(main.findViewById(R.id.frag_01_tv).isSelected());
        assertTrue(tab(0).isHidden());
        assertEquals("http://localhost:8090/app/tab4.html", shadowOf(web(3)).getLastLoadedUrl());
        // Only tabs one and four exist; the tabs in between are never built.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void openWinAndCloseWinReloadTheOpener() {
        // The second argument travels to the new activity as the "type" extra, which the assertion
        // below reads back as 2.
        bridge(web(0)).openWin("http://localhost:8090/app/login.html", 2);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("type", 0));

        // Robolectric does not launch started activities by itself, so the test builds the
        // WebViewActivity from the captured intent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        MyWebView pageWeb = findWebView(page);
        assertEquals("http://localhost:8090/app/login.html", shadowOf(pageWeb).getLastLoadedUrl());

        // a page opened from the WebViewActivity, closed with state 1, reloads that WebViewActivity
        bridge(pageWeb).openWin("http://localhost:8090/app/next.html", 0);
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        WebViewActivity nextPage = Robolectric.buildActivity(WebViewActivity.class, next.intent).setup().get();
        bridge(findWebView(nextPage)).closeWin(1);
        assertTrue(nextPage.isFinishing());
        // closeWin(1) finishes the page with result code 888, which the opener treats as a request
        // to reload.
        assertEquals(888, shadowOf(nextPage).getResultCode());
        // Results are not passed between activities automatically here, so the test delivers 888
        // to the opener by hand; the opener then reloads pageWeb exactly once.
        shadowOf(page).receiveResult(next.intent, 888, new Intent());
        assertEquals(1, shadowOf(pageWeb).getReloadInvocations());

        // Called from a WebViewActivity, openTab(1) leaves MainActivity on its first tab and
        // builds no second tab, as the next two checks confirm.
        bridge(pageWeb).openTab(1);
        assertTrue(main.findViewById(R.id.frag_01_tv).isSelected());
        assertNull(tab(1));

        bridge(pageWeb).closeWin(1);
        // Passes the page's own result code, 888 after closeWin(1), back to MainActivity, which
        // then reloads the first tab's WebView once.
        shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), new Intent());
        assertEquals(1, shadowOf(web(0)).getReloadInvocations());
    }

    @Test
    public void closeWinWithOtherStateFinishesWithoutResult() {
        // Built straight from an intent with only a "url" extra, not through openWin.
        Intent intent = new Intent(main, WebViewActivity.class).putExtra("url", "http://localhost:8090/app/a.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        bridge(findWebView(page)).closeWin(0);
        assertTrue(page.isFinishing());
        // Any state other than 1 finishes the page without setting a result, so the result stays
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void reloadWinReloadsItsWebView() {
        bridge(web(0)).reloadWin();
        assertEquals(1, shadowOf(web(0)).getReloadInvocations());
    }

    @Test
    public void wxEntryActivityFinishes() {
        // WXEntryActivity is finishing as soon as setup() returns.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    private static MyWebView findWebView(WebViewActivity activity) {
        // Assumes the page's MyWebView is the first child of the activity's content frame.
        return (MyWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
