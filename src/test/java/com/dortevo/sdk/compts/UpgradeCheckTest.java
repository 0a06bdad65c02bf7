/*
 * Tests the optional upgrade check done by the start screen. enableAs turns the check on through
 * ChatSdkRequest, passing a context whose package name the test picks. When that name is the app's
 * own package, SdkConfig reports no check is needed. For another package, the start screen shows
 * an upgrade offer; accepting it downloads the stub server's APK and starts an install intent.
 * tearDown turns the flag off again, since it lives in SdkConfig.
 */
package com.dortevo.sdk.compts;

import static com.dortevo.sdk.compts.CsTestSupport.await;
import static com.dortevo.sdk.compts.CsTestSupport.freshCompany;
import static com.dortevo.sdk.compts.CsTestSupport.open;
import static com.dortevo.sdk.compts.CsTestSupport.server;
import static com.dortevo.sdk.compts.CsTestSupport.startAsHost;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import com.belritor.lyt.chat.LYTClient;
import com.dortevo.sdk.api.ChatSdkRequest;
import com.dortevo.sdk.util.SdkConfig;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.CsArea;
import stubserver.LeaveArea;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    @After
    public void tearDown() throws Exception {
        // The upgrade flag is static SDK state and would carry over into the next test if it were
        // not reset here.
        SdkConfig.setNeedUpgradeService(false);
        CsTestSupport.tearDown();
    }

    /** The host turns the check on, as an app of the given package. */
    private static void enableAs(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        // The anonymous wrapper changes only getPackageName, so the request sees the chosen
        // package and everything else comes from the real application.
        new ChatSdkRequest(app).setNeedUpgradeService(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        });
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndOpened() throws Exception {
        freshCompany();
        enableAs(RuntimeEnvironment.getApplication().getPackageName());
        // Turning the check on with the app's own package name leaves it off.
        assertFalse(SdkConfig.needCheckUpgrade());
        enableAs("org.example.hostapp");
        startAsHost();
        InfoSubmitActivity start = open(InfoSubmitActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
        // The positive button accepts the offer and starts the download.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at the install intent's path must hold exactly the bytes the stub server serves
        // as its APK.
        assertArrayEquals(server().area(LeaveArea.class).apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        // Once the install starts, the start screen closes.
        assertTrue(start.isFinishing());
    }

    @Test
    public void withNoNewerVersionTheStartRoutesOn() throws Exception {
        CsArea cs = freshCompany();
        // With the stub reporting version "1.0.7", the test expects no offer, and the start goes
        // on to the form.
        cs.company.upgrade.put("version", "1.0.7");
        enableAs("org.example.hostapp");
        InfoSubmitActivityTest.openForm();
        await(() -> LYTClient.get().getMQTTManager().isConnected()); // the login connects after the form shows: let it end here
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
