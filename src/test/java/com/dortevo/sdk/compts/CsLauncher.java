package com.dortevo.sdk.compts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jalvilin.lshworkuser.AppLauncher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * AppLauncher's mode "cs": the host's code of the README (CsTestSupport.startAsHost) against the
 * stand-in server, then a screenshot of each screen the SDK opens, once it settles or moves on.
 */
public final class CsLauncher {
    private CsLauncher() {
    }

    public static void launch() throws Exception {
        CsTestSupport.startAsHost();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int n = 1; app.peekNextStartedActivity() != null; n++) {
            Activity screen = CsTestSupport.openNext();
            CsTestSupport.within(10000, () -> app.peekNextStartedActivity() != null);
            AppLauncher.screenshot(screen.getWindow().getDecorView(), "cs-" + n + "-" + screen.getClass().getSimpleName() + ".png");
        }
    }
}
