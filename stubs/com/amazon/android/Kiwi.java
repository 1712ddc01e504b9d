// Stand-in for the app store's DRM library (com.amazon.android.Kiwi), which is not served by any
// registry. Its licence server is not here: the stand-in server always refuses, and a refused
// licence closes the activity, as the real library does. No key, setting or flag lets it pass.
package com.amazon.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class Kiwi {
    private static final String TAG = "Kiwi";

    private Kiwi() {
    }

    /**
     * With drm set, the activity's licence is checked; a refused licence finishes the activity.
     */
    public static void onCreate(Activity activity, boolean drm) {
        if (drm && !licenceServerAllows(activity)) {
            Log.w(TAG, "licence refused for " + activity.getPackageName() + ": closing " + activity.getLocalClassName());
            activity.finish();
        }
    }

    /** The store's licence server stand-in: it always refuses. */
    private static boolean licenceServerAllows(Activity activity) {
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * True only for a result the library asked for itself; it asks for none here.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
