/*
 * Analytics hooks that only write debug log lines; no event is sent anywhere, so every call is
 * harmless.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * Analytics hooks. No analytics service is here: each event is logged.
 */
public class Android_Tracking {
    private static final String TAG = "Android_Tracking";

    public static void onCreate(Activity activity, Application application) {
        // The activity must not be null, because its class name is read for the log line.
        Log.d(TAG, "onCreate " + activity.getLocalClassName());
    }

    public static void beginTracking() {
        Log.d(TAG, "beginTracking");
    }

    public static void trackAppLaunchTime(long timeMillis) {
        Log.d(TAG, "trackAppLaunchTime " + timeMillis);
    }

    public static void trackSessionStart(boolean online) {
        Log.d(TAG, "trackSessionStart online=" + online);
    }

    public static void trackSessionEnd() {
        Log.d(TAG, "trackSessionEnd");
    }
}
