package com.calvotor.f2fextension.ads;

import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Utils;

/**
 * The cross-promotion grid. While it is shown the GL view is hidden (Android_F2F.gridXpromoteState),
 * and the back key closes it.
 */
public class Android_GridAds {
    private static boolean mGridShown = false;

    public static boolean isGridShown() {
        return mGridShown;
    }

    public static void onShowGrid() {
        mGridShown = true;
        ((Android_F2F) Android_Utils.getActivity()).gridXpromoteState(1);
    }

    /** Closes a shown grid and puts the GL view back; false when no grid is shown. */
    public static boolean onBackKey() {
        if (!mGridShown) {
            return false;
        }
        mGridShown = false;
        ((Android_F2F) Android_Utils.getActivity()).gridXpromoteState(0);
        return true;
    }
}
