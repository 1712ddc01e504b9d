// Stand-in for the bridge to the game's native library (com.calvotor.f2fextension.F2FAndroidJNI).
// The native library is not here and is not rebuilt: this records what the Java side sends it and
// answers from values that a run has given it, empty or none by default.
package com.calvotor.f2fextension;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class F2FAndroidJNI {
    // What the Java side sent.
    public static Object javaObj = null;
    public static Context context = null;
    public static AssetManager assetManager = null;
    public static String apkPath = null;
    public static final String[] obbFileNames = new String[2];
    public static final List<Integer> appStates = new ArrayList<>();
    public static final List<Integer> segaStates = new ArrayList<>();
    public static final List<Integer> iauStates = new ArrayList<>();
    public static final List<Integer> popJamStates = new ArrayList<>();
    public static int consentRequests = 0;
    public static boolean supportNewGGPlayAPI = false;
    /** The last readDataAssert call: APK path, asset name, start and size. */
    public static Object[] lastReadData = null;

    // What the native side answers.
    public static final Map<Integer, String> strings = new HashMap<>();
    /** Notification texts by "slot:type". */
    public static final Map<String, String> notifyParams = new HashMap<>();
    public static boolean initParam = false;
    /** Year, month from 1, day, hour, minute, second. */
    public static int[] date = new int[6];
    public static final Map<Integer, Integer> adsProviders = new HashMap<>();
    public static String popJamVideoFeedUrl = "";
    public static String nameMPDB = "";

    public static void SetJavaObj(Object obj) {
        javaObj = obj;
    }

    public static void nativeSetContext(Context ctx, AssetManager assets) {
        context = ctx;
        assetManager = assets;
    }

    public static void nativeSetApkPath(String path) {
        apkPath = path;
    }

    public static void setObbFileName(String name, int index) {
        obbFileNames[index] = name;
    }

    public static void setAppState(int state) {
        appStates.add(state);
    }

    public static void jni_callback_SEGA_State(int state) {
        segaStates.add(state);
    }

    public static void callbackStateIAU(int state) {
        iauStates.add(state);
    }

    public static void callbackPopJam(int state) {
        popJamStates.add(state);
    }

    public static void verifyConsentAds() {
        consentRequests++;
    }

    public static void setSupportNewGGPlayAPI(boolean support) {
        supportNewGGPlayAPI = support;
    }

    public static void readDataAssert(String apk, String name, long start, long size) {
        lastReadData = new Object[] { apk, name, start, size };
    }

    public static String GETSTR(int id) {
        String value = strings.get(id);
        return value == null ? "" : value;
    }

    public static String getNotifyParam(int slot, int type) {
        String value = notifyParams.get(slot + ":" + type);
        return value == null ? "" : value;
    }

    public static boolean isInitParam() {
        return initParam;
    }

    public static int[] GetArrayDate() {
        return date.clone();
    }

    public static int getTypeAdsProvider(int type) {
        Integer value = adsProviders.get(type);
        return value == null ? 0 : value;
    }

    public static String getPopJamVideoFeedUrl() {
        return popJamVideoFeedUrl;
    }

    public static String getNameMPDB() {
        return nameMPDB;
    }

    /** Puts the stand-in back as a new process has it (runs share one JVM). */
    public static void reset() {
        javaObj = null;
        context = null;
        assetManager = null;
        apkPath = null;
        obbFileNames[0] = obbFileNames[1] = null;
        appStates.clear();
        segaStates.clear();
        iauStates.clear();
        popJamStates.clear();
        consentRequests = 0;
        supportNewGGPlayAPI = false;
        lastReadData = null;
        strings.clear();
        notifyParams.clear();
        initParam = false;
        date = new int[6];
        adsProviders.clear();
        popJamVideoFeedUrl = "";
        nameMPDB = "";
    }
}
