/*
 * An Application subclass that adds nothing to the platform default.
 */
package com.jalvilin.lshworkuser;

import android.app.Application;

public class MyApplication extends Application {
}
