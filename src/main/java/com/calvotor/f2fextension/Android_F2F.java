/*
 * Hosts a native game engine inside one Android activity. It forwards lifecycle events, state
 * codes and activity results to native code and to a set of feature managers (billing, age gate,
 * play services, support, ads, in-app update). Each manager is built lazily by its getter, which
 * loads a class by name, calls its static create(), and falls back to a base class when loading
 * fails. onCreate only reads extras and flags. initActivity must be called afterwards: it
 * registers the activity, builds the main layout, creates the managers and hands context and asset
 * paths to native code. It also sets the init flag that notification scheduling checks.
 */
package com.calvotor.f2fextension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.android.Kiwi;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ads.Android_Ads;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Android_F2F extends f2fBaseActivity {

    static final String TAG = "Android_F2F";
    /**
     * Becomes true only as the last step of initActivity; initLocalNotification does nothing until
     * then.
     */
    static boolean isInitActivity = false;

    public static Class<?> gameActivityClass = null;

    /**
     * Read only by stateGDPRCallBack. While false, that callback never calls the play manager's
     * onInit.
     */
    public static boolean USE_NEW_GG_PLAY_API = false;

    /**
     * Ads provider code compared with == against mUseTypeAdsProvider. The codes 1, 2, 4, 8 and 16
     * are distinct, so each one picks at most one provider class.
     */
    public static final int MAX_ADS_PROVIDER = 4;

    /**
     * Slot indexes for views placed in the main layout. In this class only VIEW_IDX_OPENGL is
     * used, by setGlView.
     */
    public static final int VIEW_IDX_OPENGL = 0;
    public static final int VIEW_IDX_OPENGL_PAUSE = 1;
    public static final int VIEW_IDX_ADS_BANNER = 2;
    public static final int VIEW_IDX_SUBMENU = 3;
    public static final int VIEW_IDX_LEGAL_DIALOG = 4;
    public static final int VIEW_IDX_INPUT_NAME = 5;
    public static final int VIEW_IDX_IAU = 6;
    public static final int VIEW_IDX_MP = 7;
    public static final int VIEW_IDX_POPJAM = 8;
    public static final int VIEW_IDX_NO_INTERNET = 9;

    /**
     * Fixed id given to the GL surface in setGlView so the layout can look it up by id.
     */
    public static final int GL_VIEW_ID = 10999;

    /**
     * Manager fields start null and are filled on first use by their getters. onHandleBackKey,
     * validGGPlay and isCSValid read the fields directly, so they see null for a manager that was
     * never requested.
     */
    private GLSurfaceView glView = null;
    private Android_Ads mAdsMgr = null;
    private Android_IAB mIABMgr = null;
    private Android_Age mAgeMgr = null;
    private Android_Play mGGPlay = null;
    private Android_IAU mInAppUpdate = null;
    private Android_CS mCSSupport = null;

    /**
     * Root layout installed as the content view. setMainLayout also passes it to the ads and age
     * managers.
     */
    private RelativeLayout m_app_main_layout = null;

    /**
     * Provider codes matched in INTERNAL_initAds. NONE_ADS_PROVIDER, and any code not listed,
     * leaves the base Android_Ads in use.
     */
    public static final int NONE_ADS_PROVIDER = 0;
    public static final int MOPUB_ADS_PROVIDER = 1;
    public static final int UNITY_ADS_PROVIDER = 2;
    public static final int ADMOB_ADS_PROVIDER = 8;
    public static final int COUNT_ADS_PROVIDER = 16;

    //Please don't change this two value, many usable code base on it
    public static final int ACTIVITY_STATE_ON_CREATE = 0;
    public static final int ACTIVITY_STATE_ON_START = 1;
    public static final int ACTIVITY_STATE_ON_RESUME = 2;
    public static final int ACTIVITY_STATE_ON_PAUSE = 3;
    public static final int ACTIVITY_STATE_ON_STOP = 4;
    public static final int ACTIVITY_STATE_ON_DESTROY = 5;

    //Please don't change this value, it sync between app and c++
    public static final int SEGA_INTRO_VIDEO_STARTED = 0;
    public static final int SEGA_INTRO_VIDEO_ENDED = 1;
    public static final int SEGA_ADS_BEGIN_INIT = 2;
    public static final int SEGA_ADS_FINISH_INIT = 3;
    public static final int SEGA_ADS_DESTROY = 4;
    public static final int SEGA_INTERNET_CHANGE_AVAILABLE = 5;
    public static final int SEGA_INTERNET_CHANGE_UNAVAILABLE = 6;
    public static final int SEGA_IN_APP_UPDATE_BEGIN = 7;
    public static final int SEGA_IN_APP_UPDATE_END = 8;
    public static final int SEGA_SIGN_IN_BEGIN = 9;
    public static final int SEGA_SIGN_IN_END = 10;
    public static final int SEGA_ALLOW_NOTIFICATION = 11;
    public static final int SEGA_NOT_ALLOW_NOTIFICATION = 12;

    /**
     * Empty means the extra was absent. initActivity passes each non-empty name to native code,
     * the main name with index 0 and the path name with index 1.
     */
    private String MAIN_OBB_FILE_NAME = "";
    private String PATH_OBB_FILE_NAME = "";

    public static boolean IsInitActivity()
    {
        return isInitActivity;
    }

    /**
     * Routes a lifecycle event of any activity to the support manager when that activity is one it
     * handles. It does nothing when no current activity is registered or when NO_ADS is set. The
     * current activity is cast to Android_F2F, so only this class or a subclass may be registered
     * in Android_Utils.
     */
    public static void onActivityStateCallback(int activityState, Activity activity) {
        Activity currentActivity = Android_Utils.getActivity();
        if (currentActivity == null) {
            return;
        }

        if (Android_Utils.NO_ADS) {
            return;
        }

        // The class name relative to the package is what isCSAcivity matches against.
        String activityName = activity.getLocalClassName();

        Android_CS csSupport = ((Android_F2F)currentActivity).getCSSupport();
        if (csSupport != null && csSupport.isCSAcivity(activityName)) {
            csSupport.onHandleCSActivity(activity, activityState);
        }
    }

    /**
     * Default returns an empty id; subclasses override this and the following layout and native-ad
     * hooks to supply real values.
     */
    public String GetAdsID(ADS_ID type)
    {
        return "";
    };

    /**
     * -1 is the default layout id for both pop-up layouts.
     */
    public int getPopJamMainLayout()
    {
        return -1;
    }

    public int getPopJamButtonLayout()
    {
        return -1;
    }

    /**
     * 0 is the default banner layout id for every banner type.
     */
    public int GetBannerLayout(int bannerType)
    {
        return 0;
    }

    public int GetOuterViewBannerLayout(int bannerType)
    {
        return 0;
    }

    public int GetNativeAdsLayout(int type)
    {
        return 0;
    }

    /**
     * Empty native-ad hooks, called through the activity and meant to be overridden.
     */
    public void showNativeAds(int type) {

    }

    public void cacheNativeAds(int type) {

    }

    public void HideNativeAds() {
        
    }

    public void SetFixSizeLayout(ViewGroup groupAds)
    {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Kiwi hook runs before super here, and each lifecycle method below likewise calls its
        // Kiwi counterpart before the rest of its work.
        Kiwi.onCreate(this, true);
        super.onCreate(savedInstanceState);

        // These flags are set before initActivity can run. With them, initActivity skips tracking,
        // validGGPlay reports S_ERROR, and USE_AGE_LEGAL of -1 makes getAgeMgr use the base
        // Android_Age.
        Android_Utils.NO_ADS = true;
        Android_Utils.NO_GG_SERVICE = true;
        Android_Utils.NO_TRACKING = true;
        Android_Utils.USE_AGE_LEGAL = -1;

        // The OBB names are kept only when extras exist and each string is non-null; otherwise the
        // empty defaults stay.
        if (getIntent().getExtras() != null) {
            String mainObbNames = getIntent().getStringExtra("MAIN_OBB_NAME");
            if (mainObbNames != null)
                MAIN_OBB_FILE_NAME = mainObbNames;

            String pathObbName = getIntent().getStringExtra("PATH_OBB_NAME");
            if (pathObbName != null)
                PATH_OBB_FILE_NAME = pathObbName;
        }

    }

    /**
     * Registers this activity first, because later calls reach it through
     * Android_Utils.getActivity. The layout is inflated with the content root as parent but not
     * attached, so it gets proper layout params; setMainLayout then attaches it.
     */
    public void initActivity() {
        Android_Utils.setActivity(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is created here but acquired in onResume. onResume dereferences it, so
        // initActivity must run before the first onResume.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        Android_NetworkStatus.getInstance(this);

        UserValue.context = this;
        UserValue.mirageFromOldRef();
        ViewGroup rootView = this.findViewById(android.R.id.content);
        setMainLayout((RelativeLayout)getLayoutInflater().inflate(R.layout.main_layout, rootView, false));
        clearLocalNotification(this);

        // Creates the managers eagerly so that onHandleBackKey and onActivityStateCallback, which
        // read fields or expect a non-null manager, find them.
        getIABMgr();
        getAgeMgr();
        getGGPlay();
        getCSSupport();

        if (!Android_Utils.NO_TRACKING) {
            Android_Tracking.onCreate(this, getApplication());
        }

        // The Java object is registered with native code before the context and APK path are
        // passed.
        F2FAndroidJNI.SetJavaObj(this);
        // A delay of zero or less sets the native context at once. Otherwise a Handler on the
        // calling thread's looper runs the setup later; for example, 500 runs it about half a
        // second after initActivity has already returned and set isInitActivity.
        if (Android_Utils.DELAY_TIME_LOAD_NATIVE_LIB <= 0) {
            F2FAndroidJNI.nativeSetContext(this, this.getAssets());
            F2FAndroidJNI.nativeSetApkPath(getAssetsPath());
            Android_Tracking.trackAppLaunchTime(System.currentTimeMillis());
        } else {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    F2FAndroidJNI.nativeSetContext(Android_F2F.this, Android_F2F.this.getAssets());
                    F2FAndroidJNI.nativeSetApkPath(getAssetsPath());
                    Android_Tracking.trackAppLaunchTime(System.currentTimeMillis());
                }
            };
            handler.postDelayed(r, Android_Utils.DELAY_TIME_LOAD_NATIVE_LIB);
        }

        Android_NetworkStatus.activateTimer();
        Android_Utils.handleGetScreenSize();

        if (!Android_Utils.NO_TRACKING) {
            Android_Tracking.beginTracking();
        }

        // Index 0 carries the main OBB name and index 1 the path name, matching the two intent
        // extras.
        if(!MAIN_OBB_FILE_NAME.isEmpty())
            F2FAndroidJNI.setObbFileName(MAIN_OBB_FILE_NAME, 0);

        if(!PATH_OBB_FILE_NAME.isEmpty())
            F2FAndroidJNI.setObbFileName(PATH_OBB_FILE_NAME, 1);

        Android_Utils.getUserAdsID();
        isInitActivity = true;
    }

    // hides the navigation bar
    @SuppressLint("NewApi")
    public void  setSystemUiVisibilityImmersive(Activity ac) {
        // Parses the SDK string and compares it with KITKAT (API 19), the first level with the
        // immersive sticky flag.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
            // ORs the new flags into the current ones so that flags set elsewhere are kept.
            ac.getWindow().getDecorView().setSystemUiVisibility(ac.getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // Read after the set above, so the saved flags include the immersive bits and are
            // reapplied as a whole.
            final int flags = ac.getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            final View decorView = ac.getWindow()
                    .getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the fullscreen bit is cleared, for example after the user swipes the
                    // bars into view, the saved flags are put back.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        Kiwi.onStart(this);
        super.onStart();
        setSystemUiVisibilityImmersive(Android_Utils.getActivity());
        // The native side receives state 0 on start, 4 and then 1 around pause, 2 and then 3
        // around resume, and 5 on stop.
        F2FAndroidJNI.setAppState(0);
        // Any exception from the network check or from session tracking is swallowed, so onStart
        // always completes.
        try {
            Android_NetworkStatus.getInstance(this).checkThreadNetworkConnection();
            // An internet state other than 0 counts as online for the session start.
            Android_Tracking.trackSessionStart(Android_Utils.getInternetState() != 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        Kiwi.onStop(this);
        super.onStop();
        if (isAdsValid()) {
            mAdsMgr.onStop(this);
        }
        // Notifications are scheduled each time the activity stops, provided the checks in
        // initLocalNotification pass.
        this.initLocalNotification();
        F2FAndroidJNI.setAppState(5);
        Android_Tracking.trackSessionEnd();
    }

    private PowerManager.WakeLock wakeLock;
    @Override
    protected void onPause() {
        Kiwi.onPause(this);
        // State 4 is sent before super.onPause and state 1 after, so native code sees both the
        // start and the end of the pause.
        F2FAndroidJNI.setAppState(4);
        super.onPause();
        // The lock is released only if it is still held; the timed acquire may already have
        // lapsed, and releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (isAdsValid()) {
            mAdsMgr.onPause();
        }
        F2FAndroidJNI.setAppState(1);
    }

    @Override
    protected void onResume() {
        Kiwi.onResume(this);
        F2FAndroidJNI.setAppState(2);
        super.onResume();
        // The timeout is 10*60*1000 = 600000 ms, so the screen lock lets go on its own after ten
        // minutes even without onPause.
        wakeLock.acquire(10*60*1000L /*10 minutes*/);

        if (isAdsValid()) {
            mAdsMgr.onResume();
        }
        getGGPlay().onResume();
        // Notifications are cleared whenever the user comes back to the app.
        clearLocalNotification(this);
        setSystemUiVisibilityImmersive(Android_Utils.getActivity());
        F2FAndroidJNI.setAppState(3);
    }

    @Override
    protected void onDestroy() {
        Kiwi.onDestroy(this);
        Log.d("SSEGA", "onDestroy $$$$");
        super.onDestroy();
        // getIABMgr().onFinish runs here and again through exitGame, so onFinish is called twice
        // on destroy.
        getGGPlay().onDestroy();
        getIABMgr().onFinish();
        // exitGame ends in System.exit(0), so nothing after this call runs.
        Android_F2F.this.exitGame();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Please call onHandleBackKey if need
    }

    /**
     * Offers the back key to the support, age and play managers in that order. The first one that
     * consumes it stops the chain. A manager that was never created is skipped.
     */
    public boolean onHandleBackKey() {
        if (mCSSupport != null && mCSSupport.onBackKey()) {
            return true;
        }
        if (mAgeMgr != null && mAgeMgr.onBackKey()) {
            return true;
        }
        if (mGGPlay != null && mGGPlay.onBackKey()) {
            return true;
        }
        return false;
    }

    /**
     * Schedules notifications, ends billing and destroys ads before terminating the process with
     * status 0.
     */
    public void exitGame() {
        this.initLocalNotification();
        INTERNAL_unbindIAPService();
        if (isAdsValid()) {
            mAdsMgr.onDestroy();
        }
        this.delay(50);
        System.exit(0);
    }

    /**
     * Posts to the UI thread a Handler task that prints after the given milliseconds. The call
     * itself returns without waiting.
     */
    public void delay(final int milliseconds) {
        runOnUiThread(new Runnable() {
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("XXX");
                    }
                }, milliseconds);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the Kiwi hook consumes the result, no manager and not super sees it. Otherwise the
        // play, billing and support managers each get it before super.
        if (Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            return;
        }

        getGGPlay().onActivityResult(requestCode, resultCode, data);
        getIABMgr().onActivityResult(requestCode, resultCode, data);
        Android_CS csSupport = getCSSupport();
        if (csSupport != null) {
            csSupport.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the billing class by name and invokes its static create() with a null receiver. Each
     * reflective failure is logged, and a missing result falls back to a plain Android_IAB, so
     * after the first call the field is set.
     */
    public Android_IAB getIABMgr() {
       if (mIABMgr == null) {
            try {
                Class iabClass = Class.forName("com.calvotor.f2fextension.google.Android_IAB_Google");
                Method myMethod = null;
                if (iabClass != null) {
                    myMethod = iabClass.getMethod("create");
                }
                if (myMethod != null) {
                    mIABMgr = (Android_IAB)(myMethod.invoke(null));
                }
            } catch (SecurityException e) {
                Log.e(TAG, "ERROR : getIABMgr: SecurityException:" + e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ERROR : getIABMgr: ClassNotFoundException:" + e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "ERROR : getIABMgr: NoSuchMethodException:" + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "ERROR : getIABMgr: IllegalAccessException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ERROR : getIABMgr: IllegalArgumentException:" + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e(TAG, "ERROR : getIABMgr: InvocationTargetException:" + e.getMessage());
            }
            if (mIABMgr == null) {
                mIABMgr = new Android_IAB();
            }
        }
        return mIABMgr;
    }

    private void INTERNAL_unbindIAPService() {
        getIABMgr().onFinish();
    }

    /**
     * Provider code read by INTERNAL_initAds. It is 0 (NONE_ADS_PROVIDER) unless assigned
     * elsewhere.
     */
    private int mUseTypeAdsProvider = 0;
    
    /**
     * Builds the ads manager only on the first call. When NO_ADS is set, or the provider is none
     * or unknown, no class is loaded and the base Android_Ads is used. The layout is set before
     * init. If m_app_main_layout is still null here, a later setMainLayout passes the real layout
     * to the ads manager.
     */
    private void INTERNAL_initAds() {
        if (mAdsMgr == null) {
            if (!Android_Utils.NO_ADS) {
                try {
                    Class adsClass = null;
                    if (NONE_ADS_PROVIDER == mUseTypeAdsProvider) {
                        adsClass = null;
                    } else if (MOPUB_ADS_PROVIDER == mUseTypeAdsProvider) {
                        adsClass = Class.forName("com.calvotor.f2fextension.ads.mopub.Android_Mopub_Ads");
                    } else if (UNITY_ADS_PROVIDER == mUseTypeAdsProvider) {
                        adsClass = Class.forName("com.calvotor.f2fextension.ads.unity.Android_Unity_Ads");
                    } else if (MAX_ADS_PROVIDER == mUseTypeAdsProvider) {
                        adsClass = Class.forName("com.calvotor.f2fextension.ads.applovinmax.Android_Max_Ads");
                    } else if (ADMOB_ADS_PROVIDER == mUseTypeAdsProvider) {
                        adsClass = Class.forName("com.calvotor.f2fextension.ads.admob.Android_AdMob_Ads");
                    }

                    Method myMethod = null;
                    if (adsClass != null) {
                        myMethod = adsClass.getMethod("create");
                    }
                    if (myMethod != null) {
                        mAdsMgr = (Android_Ads) (myMethod.invoke(null));
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "ERROR : getAdsMgr: SecurityException:" + e.getMessage());
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "ERROR : getAdsMgr: ClassNotFoundException:" + e.getMessage());
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "ERROR : getAdsMgr: NoSuchMethodException:" + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "ERROR : getAdsMgr: IllegalAccessException:" + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "ERROR : getAdsMgr: IllegalArgumentException:" + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "ERROR : getAdsMgr: InvocationTargetException:" + e.getMessage());
                }
            }
            if (mAdsMgr == null) {
                mAdsMgr = new Android_Ads();
            }

            if (mAdsMgr != null)
            {
                mAdsMgr.setLayout(m_app_main_layout);
                mAdsMgr.init();
            }
        }
    }
    
    /**
     * True once INTERNAL_initAds has run, because its fallback always leaves mAdsMgr non-null.
     */
    public boolean isAdsValid() {
        return mAdsMgr != null;
    }

    public Android_Ads getAdsMgr() {
        return mAdsMgr;
    }


    protected void initAdsMgr() {
        INTERNAL_initAds();
    }


    /**
     * Path of the app's internal files directory.
     */
    public String getLocalPath()
    {
        return Android_Utils.getActivity().getFilesDir().getPath();
    }

    /**
     * Returns the installed APK path (sourceDir). A package that cannot be found aborts with a
     * RuntimeException.
     */
    public String getAssertPath() {
        PackageManager pm = Android_Utils.getActivity().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(Android_Utils.getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(
                    "Unable to locate assets, aborting...");
        }
        if (appInfo == null)
        {
            return "";
        }
        return appInfo.sourceDir;
    };

    /**
     * Passes native code the APK path plus the byte offset and length of the named asset inside
     * it, so native code can read the asset straight from the APK. If openFd throws an
     * IOException, start and size stay 0, and native code is still called with 0 and 0.
     */
    public void readDataInAssert(String nameData){
        PackageManager pm = Android_Utils.getActivity().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(Android_Utils.getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(
                    "Unable to locate assets, aborting...");
        }


        long start = 0;
        long size = 0;

        try {

            AssetFileDescriptor  fileDes = Android_Utils.getActivity().getAssets().openFd(nameData);
            start = fileDes.getStartOffset();
            size = fileDes.getLength();
            fileDes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        F2FAndroidJNI.readDataAssert(appInfo.sourceDir,nameData,start,size);
    }




    /**
     * Cache for getAssetsPath; empty means not yet resolved.
     */
    String sAssetsPath = "";
    /**
     * Looks in <external storage>/Android/obb/<package> for a file named main.*.obb and uses the
     * first name listed. Otherwise it falls back to the APK path. For example, main.12.obb in that
     * folder makes the result end in /main.12.obb. The value is cached, so a file added later is
     * not seen.
     */
    public String getAssetsPath() {
        if (sAssetsPath.equals("")) {
            ApplicationInfo ai = getApplicationInfo();
            String packageName = ai.packageName;
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + "Android/obb";

            String dir = rootDir + "/" + packageName;
            // list returns null when the folder is missing. fullName then stays empty, new
            // File("") does not exist, and the APK path is used.
            String[] fileNames = new File(dir).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith("main.") && filename.endsWith(".obb");
                }
            });

            String fullName = "";
            if ((fileNames != null) && (fileNames.length > 0)) {
                fullName = dir + "/" + fileNames[0];
            }
            File file = new File(fullName);
            if (file.exists()) {
                sAssetsPath = fullName;
            } else {
                sAssetsPath = ai.sourceDir;
            }
        }
        return sAssetsPath;
    }

    public GLSurfaceView getGLView() {
        return glView;
    }

    /**
     * The view must be non-null. It is detached from any old parent first, because a view can have
     * only one parent and adding it again would throw. If adding it to the GL slot succeeds, the
     * activity is registered again.
     */
    public void setGlView(GLSurfaceView view) {
        glView = view;
        if (glView.getParent() != null) {
            ((ViewGroup)(glView.getParent())).removeView(glView);
        }
        glView.setId(GL_VIEW_ID);
        if (Android_Utils.addToMainView(m_app_main_layout, glView, VIEW_IDX_OPENGL)) {
            Android_Utils.setActivity(this);
        }
    }

    public RelativeLayout getMainLayout() {
        return m_app_main_layout;
    }

    /**
     * Passing the current layout does nothing. With USE_POPUP_WINDOW set, API 24 and 25 (N and
     * N_MR1) get WRAP_CONTENT params and other levels MATCH_PARENT. The layout then goes to the
     * ads manager, if it exists, and to the age manager, which this call creates if needed.
     */
    public void setMainLayout(RelativeLayout layout) {
        if (m_app_main_layout ==  layout) {
            return;
        }
        m_app_main_layout = layout;

        if (Android_Utils.USE_POPUP_WINDOW) {
            ViewGroup.MarginLayoutParams params;
            if ((android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1)
                    ||(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N)) {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.setMargins(0, 0, 0, 0);
            setContentView(m_app_main_layout, params);
        } else {
            setContentView(m_app_main_layout);
        }

        if (this.isAdsValid()) {
            this.mAdsMgr.setLayout(m_app_main_layout);
        }
        getAgeMgr().setLayout(m_app_main_layout);
    }


    /**
     * Three gates apply, checked in order: age confirmed, notifications enabled, then initActivity
     * finished. Only then are resources saved and the alarm set.
     */
    private void initLocalNotification() {
        if (!Android_Age.isEnoughAge()) {
            return;
        }
        if (!Android_Notification.useNotify()) {
            return;
        }

        if(!IsInitActivity())
            return;

        Android_Notification.getNotifyMgr().setNotifyResourceToSave(this);
        Android_Notification.getNotifyMgr().setAlarm(this);
    }

    /**
     * Cancels all of this app's posted notifications through this activity's service, then resets
     * the manager's state with the given context.
     */
    private void clearLocalNotification(Context context) {
        if (!Android_Notification.useNotify()) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Android_Notification.getNotifyMgr().ResetNotify(context);
        Log.d("LocalNotification_Tag", "Clear all notification");
    }

    public void setNotificationParam(String title ,int number_notification){
        Android_Notification.getNotifyMgr().setAppName(this,title);
        Android_Notification.getNotifyMgr().setNumberNotify(this,number_notification);
    }

    public void setUseNotification (boolean va){
        Android_Notification.setUseNotify(va);
    }
      
    /**
     * Once the age manager reports every consent state complete, it initialises billing with a
     * null argument, then the play manager (only when USE_NEW_GG_PLAY_API), then support.
     */
    public void stateGDPRCallBack(int state, int errorCode) {
        Android_Age ageMgr = getAgeMgr();
        if (ageMgr.isCompleteALlState(state, errorCode)) {
            getIABMgr().onInit(this, null);
            if (Android_F2F.USE_NEW_GG_PLAY_API) {
                getGGPlay().onInit();
            }
            getCSSupport().onInit(this);
        }
    }

    /**
     * -1 builds the base Android_Age directly. 0 and 1 each load a named class. Any other value
     * loads nothing. Every failure path falls back to the base class, so the result is never null.
     */
    public Android_Age getAgeMgr() {
        if (mAgeMgr == null) {
            if (Android_Utils.USE_AGE_LEGAL == -1) {
                mAgeMgr = new Android_Age();
            } else {
                try {
                    Class ageClass = null;
                    if (Android_Utils.USE_AGE_LEGAL == 0) {
                        ageClass = Class.forName("com.calvotor.f2fextension.legal.Android_Age_Gate");
                    } else if (Android_Utils.USE_AGE_LEGAL == 1) {
                        ageClass = Class.forName("com.calvotor.f2fextension.legal.Android_Age_Legal");
                    }
                    Method myMethod = null;
                    if (ageClass != null) {
                        myMethod = ageClass.getMethod("create");
                    }
                    if (myMethod != null) {
                        mAgeMgr = (Android_Age) (myMethod.invoke(null));
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "ERROR : getAgeMgr: SecurityException:" + e.getMessage());
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "ERROR : getAgeMgr: ClassNotFoundException:" + e.getMessage());
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "ERROR : getAgeMgr: NoSuchMethodException:" + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "ERROR : getAgeMgr: IllegalAccessException:" + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "ERROR : getAgeMgr: IllegalArgumentException:" + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "ERROR : getAgeMgr: InvocationTargetException:" + e.getMessage());
                }
            }
            if (mAgeMgr == null) {
                mAgeMgr = new Android_Age();
            }
        }
        return mAgeMgr;
    }

    /**
     * State 1 hides the GL view with INVISIBLE, which keeps its layout space; any other state
     * shows it again. The visibility checks skip calls that would change nothing.
     */
    public void gridXpromoteState(int state) {
        View opengl = null;
        if (state == 1) {
            opengl = getGLView();
            if (opengl != null && opengl.getVisibility() == View.VISIBLE) {
                opengl.setVisibility(View.INVISIBLE);
            }
        } else {
            opengl = getGLView();
            if (opengl != null && opengl.getVisibility() != View.VISIBLE) {
                opengl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Display cutouts exist from API 28 (P). Root insets are available once the view is
        // attached, which is why this reads them here. The cutout passed on may be null on a
        // screen without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            Android_Utils.setDisplayCutout(displayCutout);
        }
    }

    /**
     * Same loading pattern as getIABMgr, with the base Android_Play as fallback, so this never
     * returns null.
     */
    public Android_Play getGGPlay() {
        if (mGGPlay == null) {
            try {
                Class playClass = Class.forName("com.calvotor.f2fextension.google.Android_Play_Google");
                Method myMethod = null;
                if (playClass != null) {
                    myMethod = playClass.getMethod("create");
                }
                if (myMethod != null) {
                    mGGPlay = (Android_Play)(myMethod.invoke(null));
                }
            } catch (SecurityException e) {
                Log.e(TAG, "ERROR : getGGPlay: SecurityException:" + e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ERROR : getGGPlay: ClassNotFoundException:" + e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "ERROR : getGGPlay: NoSuchMethodException:" + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "ERROR : getGGPlay: IllegalAccessException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ERROR : getGGPlay: IllegalArgumentException:" + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e(TAG, "ERROR : getGGPlay: InvocationTargetException:" + e.getMessage());
            }
            if (mGGPlay == null) {
                mGGPlay = new Android_Play();
            }
        }
        return mGGPlay;
    }

    /**
     * NO_GG_SERVICE is checked first, so it yields S_ERROR even when a manager exists. The field
     * is read directly, so a manager not yet built yields S_NULL_POINTER.
     */
    protected RESULT validGGPlay() {
        if (Android_Utils.NO_GG_SERVICE) {
            return RESULT.S_ERROR;
        }
        if (mGGPlay == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }

    public void onHandleGGPLay(int typeHandle, boolean isEnding) {
        getGGPlay().onHandleState(typeHandle, isEnding);
    }

    public boolean isSignedIn()
    {
        return getGGPlay().isSignedIn();
    }

    /**
     * On success, billing connects. Either way native code then gets SEGA_SIGN_IN_END, so the
     * sign-in flow always ends on the native side.
     */
    public void onGooglePlayConnected(boolean isSuccess) {
        if (isSuccess) {
            Log.v(TAG, "onSignInSucceeded");
            getIABMgr().connectBillingClient();
        } else {
            Log.v(TAG, "onSignInFailed");
        }
        F2FAndroidJNI.jni_callback_SEGA_State(SEGA_SIGN_IN_END);
    }

    /**
     * Only the first call creates the updater; later calls, whatever their version, are ignored
     * while it exists.
     */
    protected void onTriggerInAppUpdate(int version) {
        if (mInAppUpdate == null) {
            Log.d("Android_Config", "current version differ with config, start update");
            mInAppUpdate = Android_IAU.create(getMainLayout(), version);
        }
    }

    /**
     * Does nothing until onTriggerInAppUpdate has created the updater.
     */
    protected void onForceTriggerIAU(int type) {
        if (mInAppUpdate == null) {
            return;
        }
        mInAppUpdate.onTriggerIAU(type);
    }

    protected boolean isCSValid() {
        return mCSSupport != null;
    }

    /**
     * Same loading pattern. The fallback here uses Android_CS.create() rather than a constructor.
     */
    public Android_CS getCSSupport() {
        if (mCSSupport == null) {
            try {
                Class cscClass = Class.forName("com.calvotor.f2fextension.cs.Android_CS_Zendesk");
                Method myMethod = null;
                if (cscClass != null) {
                    myMethod = cscClass.getMethod("create");
                }
                if (myMethod != null) {
                    mCSSupport = (Android_CS)(myMethod.invoke(null));
                }
            } catch (SecurityException e) {
                Log.e(TAG, "ERROR : getCSSupport: SecurityException:" + e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ERROR : getCSSupport: ClassNotFoundException:" + e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "ERROR : getCSSupport: NoSuchMethodException:" + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "ERROR : getCSSupport: IllegalAccessException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ERROR : getCSSupport: IllegalArgumentException:" + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e(TAG, "ERROR : getCSSupport: InvocationTargetException:" + e.getMessage());
            }
            if (mCSSupport == null) {
                mCSSupport = Android_CS.create();
            }
        }
        return mCSSupport;
    }
}
