/*
 * Remote-configuration entry point that always reports failure, since create has no service to
 * fetch from.
 */
package com.calvotor.f2fextension;

import android.util.Log;

/**
 * Remote configuration. No remote-config service is here: every fetch reports onFailed.
 */
public class Android_Config {
    private static final String TAG = "Android_Config";

    public interface Android_Config_Callback {
        void onFailed();

        void onSucceed(String name, Object data);
    }

    protected Android_Config() {
    }

    public static Android_Config create(Android_Config_Callback callback) {
        Android_Config config = new Android_Config();
        Log.d(TAG, "no remote config service");
        // The callback runs synchronously before create returns, so it cannot use the returned
        // object.
        callback.onFailed();
        return config;
    }
}
