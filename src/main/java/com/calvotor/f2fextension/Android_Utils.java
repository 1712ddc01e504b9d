package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Process-wide settings and helpers of the framework: the current activity, the language, the
 * main view's slots, the display's cutout and density, permissions and the app's name.
 */
public class Android_Utils {
    public static boolean NO_ADS = false;
    public static boolean NO_GG_SERVICE = false;
    public static boolean NO_TRACKING = false;
    public static boolean USE_POPUP_WINDOW = false;
    /** -1 the base age manager, 0 the age gate, 1 the legal flow (see Android_F2F.getAgeMgr). */
    public static int USE_AGE_LEGAL = -1;
    /** Milliseconds to wait before handing the context to the native library; 0 or less: at once. */
    public static int DELAY_TIME_LOAD_NATIVE_LIB = 0;

    public static final int SAFE_AREA_LEFT = 0;
    public static final int SAFE_AREA_TOP = 1;
    public static final int SAFE_AREA_RIGHT = 2;
    public static final int SAFE_AREA_BOTTOM = 3;

    private static Activity mActivity = null;
    private static DisplayCutout mDisplayCutout = null;
    private static DisplayMetrics mDisplayMetrics = null;
    /** The slot each view was added to the main view in (Android_F2F.VIEW_IDX_*). */
    private static final Map<View, Integer> mViewSlots = new WeakHashMap<>();

    public static Activity getActivity() {
        return mActivity;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** The device's language, such as "en" or "fr". */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Adds the view to the parent above every view of a lower or equal slot and below those of a
     * higher slot. False when there is no parent or view, or the view already has a parent.
     */
    public static boolean addToMainView(ViewGroup parent, View view, int slot) {
        if (parent == null || view == null || view.getParent() != null) {
            return false;
        }
        int index = parent.getChildCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            Integer childSlot = mViewSlots.get(parent.getChildAt(i));
            if (childSlot != null && childSlot > slot) {
                index = i;
                break;
            }
        }
        mViewSlots.put(view, slot);
        parent.addView(view, index);
        return true;
    }

    public static void setDisplayCutout(DisplayCutout cutout) {
        mDisplayCutout = cutout;
    }

    /** The safe inset in pixels on one side (SAFE_AREA_*), 0 without a cutout. */
    public static int getDisplayCutout(int side) {
        if (mDisplayCutout == null) {
            return 0;
        }
        switch (side) {
            case SAFE_AREA_LEFT:
                return mDisplayCutout.getSafeInsetLeft();
            case SAFE_AREA_TOP:
                return mDisplayCutout.getSafeInsetTop();
            case SAFE_AREA_RIGHT:
                return mDisplayCutout.getSafeInsetRight();
            case SAFE_AREA_BOTTOM:
                return mDisplayCutout.getSafeInsetBottom();
            default:
                return 0;
        }
    }

    /** Reads the display metrics that the dp and pixel conversions use. */
    public static void handleGetScreenSize() {
        if (mActivity != null) {
            mDisplayMetrics = mActivity.getResources().getDisplayMetrics();
        }
    }

    private static float getDensity() {
        if (mDisplayMetrics == null) {
            handleGetScreenSize();
        }
        return mDisplayMetrics == null ? 1.0f : mDisplayMetrics.density;
    }

    public static int convertDpToPixel(float dp) {
        return (int) (dp * getDensity());
    }

    public static float convertPixelsToDp(float px) {
        return px / getDensity();
    }

    /** Calls the function with its parameters on the current activity's UI thread. */
    public static <R> void runOnUiThread(final Map<String, Object> params, final F2F_Func<Map<String, Object>, R> func) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                func.call(params);
            }
        });
    }

    public static void onShowToast(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Android_NetworkStatus's state: INTERNET_NOT_AVAILABLE, INTERNET_WWAN or INTERNET_WIFI. */
    public static int getInternetState() {
        return Android_NetworkStatus.checkNetwork();
    }

    public static String getUserAdsID() {
        return ((Android_F2F) mActivity).getGGPlay().getUserAdsID();
    }

    /** The app's label. */
    public static String getAppName() {
        return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
    }
}
