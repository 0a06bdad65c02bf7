/*
 * Tests the JavaScript bridge of the first tab's web view by calling its methods directly. Each
 * test builds a new MainActivity and checks the effects the app can see: values in the MyShare
 * preferences file, toasts, popups, dialogs, push aliases and the intents started. The map and
 * phone tests run twice, changing the installed packages or the granted permissions, to check both
 * branches.
 */
package com.jalvilin.lshworkuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {

    private MainActivity main;
    private MyWebView webView;
    private JSInterface bridge;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tab's fragment view is the MyWebView that holds the bridge.
        webView = (MyWebView) main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
        // The bridge comes from MainActivityTest's helper, the same way that test reaches it.
        bridge = MainActivityTest.bridge(webView);
    }

    private SharedPreferences prefs() {
        // Reads the same preferences file the app writes through MyShare.
        return main.getSharedPreferences(MyShare.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void loginSuccessStoresAccountAndBindsPushAlias() {
        // The uid must be set before the login; after the login it is bound as the push alias.
        bridge.setKeys("{\"uid\":\"u-4711\"}");
        bridge.loginSuccess("{\"mobile\":\"13800000000\",\"pwd\":\"secret\"}");

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("FragmentFour", false));
        assertEquals("13800000000", prefs().getString("mobile", null));
        // The login stores the mobile number but not the password; logout then writes empty
        // strings for both.
        assertFalse(prefs().contains("pwd"));
        assertEquals("u-4711", PushAgent.getInstance(null).getAlias("LSHWORKUSER"));

        bridge.logoutAccount();
        assertEquals("", prefs().getString("mobile", null));
        assertEquals("", prefs().getString("pwd", null));
    }

    @Test
    public void malformedJsonStoresNothing() {
        bridge.loginSuccess("{mobile:");
        bridge.setKeys("not json");
        assertFalse(prefs().contains("mobile"));
        assertEquals(1, prefs().getAll().size()); // only FragmentFour, set before the JSON is read
    }

    @Test
    public void setKeysThenGetKeys() {
        bridge.setKeys("{\"city\":\"Hangzhou\",\"count\":5}");
        // getKeys takes comma-separated keys and returns a JSON object of their values. The number
        // 5 comes back as the string "5", and a missing key gives "".
        assertEquals("{\"city\":\"Hangzhou\"}", bridge.getKeys("city"));
        assertEquals("{\"city\":\"Hangzhou\",\"count\":\"5\"}", bridge.getKeys("city,count"));
        assertEquals("{\"missing\":\"\"}", bridge.getKeys("missing"));
    }

    @Test
    public void callPhoneShowsPopupThatDialsOrCancels() {
        // Without the CALL_PHONE permission, the call button opens the dialer with ACTION_DIAL.
        // After the permission is granted it uses ACTION_CALL, and cancel closes the popup without
        // starting anything.
        bridge.callPhone("10086");
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("10086", ((TextView) popup.getContentView().findViewById(R.id.pop_phone)).getText().toString());
        popup.getContentView().findViewById(R.id.pop_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertFalse(popup.isShowing());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.callPhone("10010");
        popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_call).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());

        bridge.callPhone("10000");
        popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void showShareBoxSendsTheLinkAndReports() {
        bridge.showShareBox("{\"sharePic\":\"http://localhost:8090/a.png\",\"shareUrl\":\"http://localhost:8090/app/x.html\","
                + "\"shareTitle\":\"Title\",\"shareCon\":\"Text\"}");
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The share board has four items. Item 0 starts a chooser that wraps an ACTION_SEND whose
        // text is the title, content and link, each on its own line.
        assertEquals(4, board.getItems().length);
        board.clickOnItem(0);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Title\nText\nhttp://localhost:8090/app/x.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheDeletesWebViewData() throws Exception {
        // Creates a web view database and a nested cache file so that clearCache has something to
        // delete in both places.
        main.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
        File cacheDir = new File(main.getCacheDir(), "webviewCache/sub");
        assertTrue(cacheDir.mkdirs());
        assertTrue(new File(cacheDir, "page").createNewFile());

        bridge.clearCache();

        assertFalse(main.getDatabasePath("webview.db").exists());
        assertFalse(new File(main.getCacheDir(), "webviewCache").exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openMapOffersBothMapsAndOpensTheirLinks() {
        // With no map app installed, item 1 opens a web page for the map and item 0 opens a
        // download page.
        bridge.openMap("{\"lat\":\"30.27\",\"lng\":\"120.15\"}");
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sheet.isShowing());
        assertEquals("百度地图", shadowOf(sheet).getItems()[0].toString());
        assertEquals("取消", sheet.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        shadowOf(sheet).clickOnItem(1);
        assertEquals("http://wap.amap.com/index.html?type=C021100013014",
                shadowOf(main).getNextStartedActivity().getDataString());

        bridge.openMap("{\"lat\":\"30.27\",\"lng\":\"120.15\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://downapp.baidu.com/"));
    }

    @Test
    public void openMapStartsTheInstalledMapApp() {
        // Installing a package under this name changes the second item's result: it now starts the
        // app through its own URI scheme instead of opening a web link.
        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        shadowOf(main.getPackageManager()).installPackage(map);
        bridge.openMap("{\"lat\":\"30.27\",\"lng\":\"120.15\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("androidamap://route?"));
    }
}
