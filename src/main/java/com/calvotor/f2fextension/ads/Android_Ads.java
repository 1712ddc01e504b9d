package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Base ads manager, used when no ad provider is set or loads (see Android_F2F.INTERNAL_initAds).
 * With no provider no ad loads or shows; a provider class fills these hooks.
 */
public class Android_Ads {
    protected RelativeLayout mLayout = null;

    /** The ad unit id of a provider (Android_F2F.*_ADS_PROVIDER); no provider is here, so none. */
    public static String ADS_ID(int provider, int type, int format) {
        return "";
    }

    public void setLayout(RelativeLayout layout) {
        mLayout = layout;
    }

    public void init() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy() {
    }

    public void setConsentTrackBehaviousAds(boolean allow) {
    }

    public void setRegionAdsTrack(int region) {
    }

    /** No ad shows without a provider. */
    public boolean isInterstitialDisplay() {
        return false;
    }
}
