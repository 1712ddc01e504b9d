/*
 * Static entry points for age and consent checks cast the current activity from Android_Utils to
 * Android_F2F and forward each call to an INTERNAL_ method of its age manager. The INTERNAL_
 * methods in this class return not-set defaults such as -1 and false, and the protected hooks do
 * nothing, so real answers come only from a manager that overrides them. DEVICE_isEnoughAge
 * instead reads both saved ages straight from UserValue and needs only a Context.
 */
package com.calvotor.f2fextension;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class Android_Age {
    /**
     * Selection values run from 0 to 1, the COUNT constant holds how many there are, and -1 marks
     * not set; the region and tracking groups below follow the same pattern with three values
     * each.
     */
    public static final int ADS_SELECTION_BEHAVIRAL = 1;
    public static final int ADS_SELECTION_COUNT = 2;
    public static final int ADS_SELECTION_NON_BEHAVIRAL = 0;
    public static final int ADS_SELECTION_NOT_SET = -1;
    /**
     * Keys under which UserValue keeps the minimum age and the user's own age.
     */
    static final String NAME_SAVE_COPPA_AGE = "F2F_SAVE_COPPA_AGE";
    static final String NAME_SAVE_USER_AGE = "F2F_SAVE_USER_AGE";
    public static final int REGION_GDPR_CCPA = 1;
    public static final int REGION_GDPR_CONSENT = 0;
    public static final int REGION_GDPR_COPPA = 2;
    public static final int REGION_GDPR_COUNT = 3;
    public static final int REGION_GDPR_NOT_SET = -1;
    public static final String TAG = "Android_Age";
    public static final int TYPE_ADS_TRACKING_ANALYTICS = 1;
    public static final int TYPE_ADS_TRACKING_ATTRIBUTION = 2;
    public static final int TYPE_ADS_TRACKING_COUNT = 3;
    public static final int TYPE_ADS_TRACKING_NOT_SET = -1;
    public static final int TYPE_ADS_TRACKING_PERSONAL_ADS = 0;
    public static final int TYPE_NEW_FLOW = 1;
    public static final int TYPE_NEW_FLOW_1 = 2;
    public static final int TYPE_OLD_FLOW = 0;
    public static final int VALUE_RULE_CCPA = 1;
    public static final int VALUE_RULE_COPPA = 2;
    public static final int VALUE_RULE_GDPR = 0;
    public static final int VALUE_RULE_NOT_SET = -1;
    private static Context mContext;

    /**
     * Falls back to the application context of the current activity when setContext has not
     * supplied one.
     */
    protected static Context getContext() {
        Context context = mContext;
        return context == null ? Android_Utils.getActivity().getApplicationContext() : context;
    }

    protected static void setContext(Context context) {
        mContext = context;
    }

    public static int getAge() {
        // Every static forwarder relies on the current activity being an Android_F2F; any other
        // activity type throws ClassCastException at the cast.
        return ((Android_F2F) Android_Utils.getActivity()).getAgeMgr().INTERNAL_getAge();
    }

    public static void setAge(int _age) {
        ((Android_F2F) Android_Utils.getActivity()).getAgeMgr().INTERNAL_setAge(_age);
    }

    public static boolean isEnoughAge() {
        return ((Android_F2F) Android_Utils.getActivity()).getAgeMgr().INTERNAL_isEnoughAge();
    }

    /**
     * Needs no activity; with a stored minimum of 13, a user age of 12 gives false and 13 gives
     * true, while a missing value for either, read back as -1, gives false.
     */
    public static boolean DEVICE_isEnoughAge(Context context) {
        if (context == null) {
            return false;
        }
        // UserValue.context is static, so this assignment also changes the context used by later
        // UserValue reads elsewhere.
        UserValue.context = context;
        int coppa_age = UserValue.getValueDataInt(NAME_SAVE_COPPA_AGE, -1);
        if (coppa_age == -1) {
            Log.e(TAG, "have error get age coppa");
            return false;
        }
        int user_age = UserValue.getValueDataInt(NAME_SAVE_USER_AGE, -1);
        if (user_age == -1) {
            Log.e(TAG, "have error get age user");
            return false;
        }
        return user_age >= coppa_age;
    }

    public static boolean isRegionType(int region_type) {
        return ((Android_F2F) Android_Utils.getActivity()).getAgeMgr().INTERNAL_isRegionType(region_type);
    }

    public static boolean haveCompleteAllState() {
        return ((Android_F2F) Android_Utils.getActivity()).getAgeMgr().INTERNAL_completeAllState();
    }

    public static void checkConsent() {
        ((Android_F2F) Android_Utils.getActivity()).getAgeMgr().INTERNAL_checkConsent();
    }

    public static int getAdsChoose() {
        return ((Android_F2F) Android_Utils.getActivity()).getAgeMgr().INTERNAL_getAdsChoose();
    }

    protected void setLayout(RelativeLayout _layout) {
    }

    protected void legalCallBackState(int state, int region) {
    }

    protected void onShowLegalDialog(int region, int ads_tracking) {
    }

    protected boolean onBackKey() {
        return false;
    }

    public boolean isCompleteALlState(int region_flow, int ads_flow) {
        return false;
    }

    /**
     * The choice is passed on only while the ads manager is valid; otherwise this call keeps
     * nothing.
     */
    protected void consentAdsTrack(boolean isAllow) {
        Android_F2F m_main = (Android_F2F) Android_Utils.getActivity();
        if (m_main.isAdsValid()) {
            m_main.getAdsMgr().setConsentTrackBehaviousAds(isAllow);
        }
    }

    protected void setRegionAds(int _region) {
        Android_F2F m_main = (Android_F2F) Android_Utils.getActivity();
        if (m_main.isAdsValid()) {
            m_main.getAdsMgr().setRegionAdsTrack(_region);
        }
    }

    /**
     * Hands the consent check to native code; the INTERNAL_ defaults below report age and choice
     * as -1 and every check as false.
     */
    protected void INTERNAL_checkConsent() {
        F2FAndroidJNI.verifyConsentAds();
    }

    protected int INTERNAL_getAge() {
        return -1;
    }

    protected void INTERNAL_setAge(int _age) {
    }

    protected boolean INTERNAL_isEnoughAge() {
        return false;
    }

    protected boolean INTERNAL_completeAllState() {
        return false;
    }

    protected boolean INTERNAL_isRegionType(int region_type) {
        return false;
    }

    protected int INTERNAL_getAdsChoose() {
        return -1;
    }
}
