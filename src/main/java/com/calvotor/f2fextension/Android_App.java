/*
 * Relays activity lifecycle events from the whole process to Android_F2F. onCreate registers the
 * application itself as the listener, after which the platform calls created, started and resumed
 * as an activity comes up and paused, stopped and destroyed as it goes away. Each of these logs a
 * line and passes a matching ACTIVITY_STATE code together with the activity to the static
 * Android_F2F.onActivityStateCallback. Saving instance state is only logged, and the pre and post
 * variants are empty.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Forwards activity lifecycle events to Android_F2F as its ACTIVITY_STATE_* codes.
 */
public class Android_App extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * One tag for every callback, so the whole lifecycle trace can be filtered together.
     */
    private static final String TAG = "Android_F2F_App";

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Without this registration none of the callbacks below run, because the class receives
        // events only as its own listener.
        registerActivityLifecycleCallbacks(this);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        // Fires for every activity in the process, not one screen only; the activity itself goes
        // along as the second argument.
        Android_F2F.onActivityStateCallback(Android_F2F.ACTIVITY_STATE_ON_CREATE, activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted");
        Android_F2F.onActivityStateCallback(Android_F2F.ACTIVITY_STATE_ON_START, activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed");
        Android_F2F.onActivityStateCallback(Android_F2F.ACTIVITY_STATE_ON_RESUME, activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused");
        // When one activity opens another, the outgoing one reports pause before the incoming
        // one's create, and its stop usually after the incoming one resumes.
        Android_F2F.onActivityStateCallback(Android_F2F.ACTIVITY_STATE_ON_PAUSE, activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped");
        Android_F2F.onActivityStateCallback(Android_F2F.ACTIVITY_STATE_ON_STOP, activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only logged; no state code is forwarded and outState is left as it is.
        Log.d(TAG, "onActivitySaveInstanceState");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed");
        // Also fires on configuration changes such as rotation, followed by a create for the
        // replacement activity.
        Android_F2F.onActivityStateCallback(Android_F2F.ACTIVITY_STATE_ON_DESTROY, activity);
    }

    /**
     * The platform calls the pre and post callbacks only from API level 29; these empty overrides
     * forward nothing, so just the core callbacks above reach Android_F2F.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPrePaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreStopped(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostStopped(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostDestroyed(Activity activity) {
    }
}
