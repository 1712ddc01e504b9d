package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Base billing manager, used when no store class loads (see Android_F2F.getIABMgr). Nothing is
 * bought here: the user has not removed the ads until a store class records a purchase.
 */
public class Android_IAB {
    protected static final String TAG = "Android_IAB";
    private static boolean mUserRemoveAds = false;

    protected Activity mActivity = null;

    protected Android_IAB() {
    }

    public static boolean isUserRemoveAds() {
        return mUserRemoveAds;
    }

    /** 1 when the user has removed the ads, 0 otherwise. */
    public static int stateUserRemoveAds() {
        return mUserRemoveAds ? 1 : 0;
    }

    /** Called by a store class when the remove-ads purchase is confirmed or restored. */
    protected static void setUserRemoveAds(boolean removed) {
        mUserRemoveAds = removed;
    }

    protected void onInit(Activity activity, String publicKey) {
        mActivity = activity;
    }

    protected void connectBillingClient() {
    }

    protected void onFinish() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Opens this app's page in the store. */
    public void openStore() {
        Activity activity = Android_Utils.getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no store app: " + e.getMessage());
        }
    }
}
