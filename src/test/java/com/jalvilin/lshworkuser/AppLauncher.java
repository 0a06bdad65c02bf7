/*
 * A Robolectric entry point that starts the app and reports what it shows. run picks a mode from
 * the launch property: "app" builds MainActivity, prints each selected tab's label and the URL its
 * web view last loaded, then saves a screenshot; "cs" hands off to CsLauncher.
 */
package com.jalvilin.lshworkuser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortevo.sdk.compts.CsLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric (its host here): mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * The mode is chosen with -Dlaunch=NAME (default "app"); a new mode is one more case in run().
 * Not matched by surefire's default includes, so the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        String mode = System.getProperty("launch", "app");
        switch (mode) {
            case "app":
                launchApp();
                break;
            case "cs":
                CsLauncher.launch();
                break;
            default:
                // Any other mode fails the run instead of quietly doing nothing.
                throw new IllegalArgumentException("unknown launch mode: " + mode);
        }
    }

    private void launchApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's posted work so the tabs and fragments are ready before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] labels = {R.id.frag_01_tv, R.id.frag_02_tv, R.id.frag_03_tv, R.id.frag_04_tv};
        for (int i = 0; i < labels.length; i++) {
            TextView label = activity.findViewById(labels[i]);
            if (label.isSelected()) {
                // Each label's index matches its fragment's tag; for example, the third label
                // (index 2) belongs to "tab2".
                MyWebView webView = (MyWebView) activity.getSupportFragmentManager().findFragmentByTag("tab" + i).getView();
                System.out.println("Selected tab: " + label.getText());
                System.out.println("Web view URL: " + shadowOf(webView).getLastLoadedUrl());
            }
        }
        screenshot(activity.getWindow().getDecorView(), "app-launch.png");
    }

    public static void screenshot(View view, String name) throws Exception {
        // The view must already be laid out; Bitmap.createBitmap throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        // Makes sure the target directory exists before the file is written.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
