/*
 * Runs the game engine inside an Android activity: it builds a landscape-sized GL view, sets up
 * the native RetroEngine (language, device type, version, bit depth, refresh rate) and turns key,
 * touch and gamepad input into numbered engine key slots. Lifecycle callbacks are passed on in
 * turn to Kiwi, the gamepad controller and the GL view, and the engine is shut down in onDestroy.
 * Online features go through the static RetroEngine.onlineModule, which onCreate loads by
 * reflection or replaces with a dummy service; sign-in, start/stop and activity results are sent
 * to it when onlineType is Google Play. The class also gives the Android_F2F base its ad
 * identifiers and banner layouts, and asks for storage permissions, then restarts or starts the
 * engine depending on the answer. initActivity runs inside onCreate, so mGLView and mController
 * are set before the later lifecycle methods use them.
 */
package com.calvotor.sonicCD;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.amazon.android.Kiwi;
import com.bda.controller.Controller;
import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.RetroEngineOnline;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Play;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_GridAds;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

public class SonicCDActivity extends Android_F2F
{
    static final String             TAG                     = "SonicCD";
    public static SonicCDActivity activityRef;
    public SonicCDView            mGLView;
    boolean                     gameHasFocus            = true;
    /**
     * When true, losing window focus sends the engine a pause message, and the back key also
     * switches the game mode. See onWindowFocusChanged and onKeyDown.
     */
    public boolean              pauseEnabled            = true;
    boolean                     isShowedInterstial      = false;
    /**
     * Counts onPause calls. onResume bumps it from 1 to 2 after the first pause, so its value
     * tells the first pause/resume pair apart from later ones.
     */
    int                         softLaunch              = 0;
    public boolean              isAdsRequest            = false;
    private String              Native_TAG              = "NATIVE " + this.getClass().toString();

    /**
     * Gamepad handle from Controller.getInstance. It stays null when init throws
     * IllegalArgumentException, and every use checks for null first.
     */
    Controller                  mController             = null;
    /**
     * True while ReadPowerAController last saw the controller as connected. It lets the disconnect
     * branch reset global variable 8 only once per disconnect.
     */
    boolean                     mogaConnected           = false;

    public static final int MAX_TRY_TO_CONNECT_GGSERVICE = 1;
    public static final int MAX_TRY_TO_CONNECT_GGSERVICE_BG = 1;

    /**
     * Static retry counters used by onStart and reSigningGooglePlayGameInBg. Being static, they
     * keep their values across activity instances within the same process.
     */
    static int CURRENT_TRY = 0;
    static int CURRENT_TRY_BG = 0;

    /**
     * Chooses whether sign-in and start/stop go to the online module or to the Android_F2F base.
     * onCreate sets it to ONLINE_NONE when no online module could be loaded.
     */
    int                         onlineType              = 0;
    static final int            ONLINE_NONE             = 0;
    static final int            ONLINE_GOOGLE_PLAY      = 1;
    static final int            ONLINE_GAME_CIRCLE      = 2;

    public static final int             PICK_AGE_REQUEST    = 100;

    public boolean              didDisplayMoreApps      = false;
    private String              SONIC_TAG               = "SONIC";

    // Request codes we use when invoking an external activity
    static final int            RC_SELECT_PLAYERS       = 10000;
    static final int            RC_INVITATION_INBOX     = 10001;

    // Default display refresh rate
    final static int            DEFAULT_DISPLAY_REFRESH_RATE = 60;
    int REQUEST_CODE                        = 101;
    /**
     * Both storage permissions in the order used by the REQUEST_CODE branch of
     * onRequestPermissionsResult. That branch indexes grantResults with the same positions.
     */
    String[] permissionArrays               = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                                             Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Device locale captured at the end of onCreate. onConfigurationChanged compares against it.
     */
    Locale                      currentLocale;

    private static String       TAG1                     = "PermissionRequest";
    private static final int    REQUEST_WRITE_STORAGE   = 112;
    /**
     * Cleared when the REQUEST_WRITE_STORAGE result arrives.
     */
    public boolean              haveShowRequestPermission = false;

    //===============================================================================================
    // GetNumCores
    //===============================================================================================
    private int GetNumCores()
    {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter
        {
            /**
             * Accepts only names made of "cpu" and one digit, so entries such as "cpufreq" or
             * "cpuidle" in the same directory are not counted.
             */
            @Override
            public boolean accept(File pathname)
            {
                //Check if filename is "cpu", followed by a single digit number
                if(Pattern.matches("cpu[0-9]", pathname.getName()))
                    return true;
                return false;
            }
        }

        // Counts the matching entries under the sysfs CPU directory. If the directory cannot be
        // listed, listFiles gives null and reading its length throws, so the catch path returns 1.
        try
        {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // For example, cpu0 through cpu7 present gives 8.
            return files.length;
        }
        catch(Exception e)
        {
            //Default to return 1 core
            e.printStackTrace();
            return 1;
        }
    }
    //===============================================================================================
    void GetDisplayRefreshRatio(){
        // The display refresh rate is a float and the cast truncates it, so 59.94 Hz is passed as
        // 59. Both initActivity and onResume call this, so a display change between sessions is
        // picked up again.
        RetroEngine.setRefreshRateRatio((int) ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate());
    }
    //===============================================================================================
    // onConfigurationChanged
    //===============================================================================================
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // currentLocale is captured in onCreate. Until then, and for configurations without a
        // locale, the check is skipped. The engine language is chosen once in initActivity, so a
        // different locale string ends the process instead of carrying on with the old language.
        if(newConfig.locale != null)
        {
             if(currentLocale!=null)
             {
                 if (!currentLocale.toString().equals(newConfig.locale.toString()))
                 {
                     // The comparison uses the full locale string, so a change from en_US to en_GB
                     // also exits even though the language code stays the same.
                     System.exit(0);
                 }
             }
        }
    }

    //===============================================================================================
    // initActivity
    //===============================================================================================
    @Override
    public void initActivity()
    {
        // The base class is initialised first. setGlView below hands the view back to it once the
        // view exists.
        super.initActivity();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Full-screen is set before the view is created, so the reported display size is not
        // reduced by a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get the dimensions of the screen
        Point size = new Point();

        // The first six checks read the device language code and the last five read the app's
        // language string resource. The first match wins, and anything unmatched falls back to
        // index 0, the same as "en".
        if (Android_Utils.getLanguageCode().equals("en"))
            RetroEngine.setGameLanguage(0);
        else if (Android_Utils.getLanguageCode().equals("fr"))
            RetroEngine.setGameLanguage(1);
        else if (Android_Utils.getLanguageCode().equals("it"))
            RetroEngine.setGameLanguage(2);
        else if (Android_Utils.getLanguageCode().equals("de"))
            RetroEngine.setGameLanguage(3);
        else if (Android_Utils.getLanguageCode().equals("es"))
            RetroEngine.setGameLanguage(4);
        else if (Android_Utils.getLanguageCode().equals("ja"))
            RetroEngine.setGameLanguage(5);
        else if (getString(R.string.language).equals("pt"))
            RetroEngine.setGameLanguage(6);
        else if (getString(R.string.language).equals("ru"))
            RetroEngine.setGameLanguage(7);
        else if (getString(R.string.language).equals("ko"))
            RetroEngine.setGameLanguage(8);
        else if (getString(R.string.language).equals("zh-Hant"))
            RetroEngine.setGameLanguage(9);
        else if (getString(R.string.language).equals("zh-Hans"))
            RetroEngine.setGameLanguage(10);
        else
        {
            RetroEngine.setGameLanguage(0);
        }

        // The device type and version are set only if the package lookup succeeds.
        // NameNotFoundException is thrown before either call, so neither value is set on that
        // path.
        try
        {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Device type 1 is sent only when the touchscreen feature is reported. Otherwise the
            // engine keeps whatever default it has.
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
            {
                RetroEngine.setGameDeviceType(1);
            }
            RetroEngine.setVersionNumber(pInfo.versionName);
        }
        catch(android.content.pm.PackageManager.NameNotFoundException ignored) {}

        // The engine bit depth is raised to 32 only with three or more counted cores. On the
        // fallback count of 1 it is left unchanged.
        if(GetNumCores() >= 3)
            RetroEngine.setBitDepth(32);

        // From KitKat on, getRealMetrics includes the area under the system bars, matching the
        // immersive visibility flags set just after. Older versions use getMetrics.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
             getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
             size.x = displayMetrics.widthPixels;
			 size.y = displayMetrics.heightPixels;

			 // force the display to be in landscape order
			 if (size.x < size.y)
			 {
				// The sides are swapped so the width is always the longer one. For example, a
				// portrait report of 1080x2340 becomes 2340x1080.
				size.x = displayMetrics.heightPixels;
				size.y = displayMetrics.widthPixels;
			 }

             mGLView = new SonicCDView(this, size, this);
             // Applies the same visibility flags that onWindowFocusChanged applies again when
             // focus comes back.
             mGLView.setSystemUiVisibility(5894);
        }
        else
        {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
             size.x = displayMetrics.widthPixels;
             size.y = displayMetrics.heightPixels;

			 // force the display to be in landscape order
			 if (size.x < size.y)
			 {
				size.x = displayMetrics.heightPixels;
				size.y = displayMetrics.widthPixels;
			 }

             mGLView = new SonicCDView(this, size, this);
        }

        super.setGlView(mGLView);

        // The controller is optional. IllegalArgumentException leaves mController null, which
        // onPause, onResume, onDestroy and ReadPowerAController all check for.
        try
        {
            mController = Controller.getInstance(this);
            mController.init();
        }
        catch (IllegalArgumentException e)
        {
            mController = null;
        }

        mGLView.setKeepScreenOn(true);
        GetDisplayRefreshRatio();
    }
    //===============================================================================================
    // onCreate
    //===============================================================================================
    @SuppressWarnings({ "rawtypes" })
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        //Init Kiwi
        Kiwi.onCreate(this, true);
        // Kiwi.onCreate runs before super.onCreate, and initActivity runs after it, so the window
        // exists when initActivity sets its flags and metrics.
        super.onCreate(savedInstanceState);
        
        initActivity();
        
        Class onlineHandle = null;
        Method onlineHandleCreate = null;
        // Loads the online module by class name and calls its static create method; invoke gets a
        // null receiver because the method is static. Any of the listed failures is logged, and
        // the module is then left as it was.
        try
        {
            String className = "com.calvotor.sonicCD.OnlineGooglePlayGS";
            onlineHandle = Class.forName(className);
            if(onlineHandle != null)
            {
                onlineHandleCreate = onlineHandle.getMethod("create");
                
            }
            if(onlineHandleCreate != null)
            {
                RetroEngine.onlineModule = (RetroEngineOnline) onlineHandleCreate.invoke(null);
            }
        }
        catch (SecurityException  e ) { Log.e(TAG, "ERROR : onCreate Sonic: SecurityException:" + e.getMessage()); }
        catch (ClassNotFoundException e ) { Log.e(TAG, "ERROR : onCreate Sonic: ClassNotFoundException:" + e.getMessage()); }
        catch (NoSuchMethodException e ) { Log.e(TAG, "ERROR : onCreate Sonic: NoSuchMethodException:" + e.getMessage()); }
        catch (IllegalAccessException e ) { Log.e(TAG, "ERROR : onCreate Sonic: IllegalAccessException:" + e.getMessage()); }
        catch (IllegalArgumentException e ) { Log.e(TAG, "ERROR : onCreate Sonic: IllegalArgumentException:" + e.getMessage()); }
        catch (InvocationTargetException  e ) { Log.e(TAG, "ERROR : onCreate Sonic: InvocationTargetException:" + e.getMessage()); }

        // Without a loaded module, a dummy service is used instead, so later calls through
        // RetroEngine.onlineModule have a target.
        if(RetroEngine.onlineModule == null)
        {
            onlineType = ONLINE_NONE;
            RetroEngine.onlineModule = new OnlineDummyService(this);
        }
        // Binding happens after the module is chosen, so native code receives either the loaded
        // module or the dummy.
        RetroEngine.bindJavaObject2JNI(RetroEngine.onlineModule);
		currentLocale = Locale.getDefault();
        Android_F2F.USE_NEW_GG_PLAY_API = true;
        // Sets the flag on the Java base and passes the same value to native code, so both sides
        // agree.
        F2FAndroidJNI.setSupportNewGGPlayAPI(Android_F2F.USE_NEW_GG_PLAY_API);

        // Asks for both storage permissions when either one is missing. The answer arrives in
        // onRequestPermissionsResult under REQUEST_CODE.
        if(!hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_CODE);
        }
    }

    /**
     * Teardown runs in order: Kiwi first, then the screen-on flag, then the controller, then the
     * engine, and finally the base activity.
     */
    @Override
    protected void onDestroy()
    {
        //Kill Kiwi
        Kiwi.onDestroy(this);
        mGLView.setKeepScreenOn(false);

        if (mController != null)
        {
            mController.exit();
        }

        RetroEngine.shutdown();
        // Cleared together with the engine shutdown.
        RetroEngine.audioCreated = false;

        super.onDestroy();
    }

    //===============================================================================================
    // onActivityResult
    //===============================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //Pass result to Kiwi
        if(Kiwi.onActivityResult(this, requestCode, resultCode, data)) return;
        
        // This is reached only when Kiwi did not consume the result.
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode)
        {
            // Request code 1001 is accepted and ignored.
            case 1001:
            {
                break;
            }
            case RC_SELECT_PLAYERS:
            {
                RetroEngine.onlineModule.handleSelectPlayersResult(resultCode, data);
                break;
            }    
            case RC_INVITATION_INBOX:
            {
                RetroEngine.onlineModule.handleInvitationInboxResult(resultCode, data);
                break;
            }
            // Only the result code Android_Play.GET_GAME_ACTIVITY_CODE(0) counts as a disconnect.
            // Online capabilities drop to 0, which onStart and reSigningGooglePlayGameInBg then
            // read.
            case 9003:
            {
                if(resultCode == Android_Play.GET_GAME_ACTIVITY_CODE(0))
                {
                    RetroEngine.onlineModule.validDisconnect();
                    RetroEngine.setOnlineCapabilities(0);
                }
                break;
            }
            // Every other code goes to the online module, PICK_AGE_REQUEST (100) among them, since
            // it has no case of its own.
            default:
            {
                RetroEngine.onlineModule.validActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    protected void onStart()
    {
        //Init Kiwi
        Kiwi.onStart(this);
        super.onStart();
        Log.d(SONIC_TAG,"on foreground start called removeadsbutton = " + Integer.toString(RetroEngine.getGlobalVariable(105)));
        if(onlineType == ONLINE_GOOGLE_PLAY)
        {
            // The || short-circuits, so the counter moves only while not signed in. With a maximum
            // of 1: from 0 it becomes 1, 1 >= 1 makes the right side false, and the start is
            // skipped unless capabilities equal 1. The clamp below then keeps it at 1.
            boolean bSignedIn = (isSignedIn()) || (!(++CURRENT_TRY >= MAX_TRY_TO_CONNECT_GGSERVICE));

            if(CURRENT_TRY >= MAX_TRY_TO_CONNECT_GGSERVICE) {
                CURRENT_TRY = MAX_TRY_TO_CONNECT_GGSERVICE;
            }

            // A start is also made when a previous connection set online capabilities to 1, even
            // if the retry count is used up.
            if(bSignedIn || RetroEngine.getOnlineCapabilities() == 1)
            {
                onHandleGGPLay(0,false);
            }
        }
    }
    @Override
    protected void onStop()
    {
        //Stop Kiwi
        Kiwi.onStop(this);
        super.onStop();

        Log.d(SONIC_TAG,"on foreground stop called removeadsbutton = " + Integer.toString(RetroEngine.getGlobalVariable(105)));
        if(onlineType == ONLINE_GOOGLE_PLAY)
        {
            // Stops the online module only on the Google Play path, matching the start made in
            // onStart.
            RetroEngine.onlineModule.validStop();
        }
    }
    //===============================================================================================
    // onPause
    //===============================================================================================
    @Override
    protected void onPause()
    {
        //Pause Kiwi
        Kiwi.onPause(this);
        Log.d(SONIC_TAG,"on foreground pause called removeadsbutton = " + Integer.toString(RetroEngine.getGlobalVariable(105)));
        // Stops keeping the screen on before any other pause work. The same call is repeated
        // inside the null-checked block below.
        this.mGLView.setKeepScreenOn(false);

        if(mController != null)
        {
            mController.onPause();
        }

        super.onPause();

        if(mGLView != null)
        {
            mGLView.setKeepScreenOn(false);
            // Switching to on-demand rendering and pausing the view stops the render loop while
            // the activity is in the background. onResume and regained focus reverse this.
            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mGLView.onPause();
        }

        // For example, the first pause makes it 1, onResume turns that into 2, and the next pause
        // makes it 3, which onResume leaves as it is.
        softLaunch++;
    }
    //===============================================================================================
    // onResume
    //===============================================================================================
	 @Override
    protected void onResume()
    {
        Kiwi.onResume(this);
        super.onResume();

		Log.d(SONIC_TAG, "on foreground resume called removeadsbutton = "+ Integer.toString(RetroEngine.getGlobalVariable(105)));

        if(mController != null)
        {
            mController.onResume();
        }

        if(mGLView != null) {

            mGLView.setKeepScreenOn(true);
			mGLView.onResume();
            // Continuous rendering is restored only after the view's own onResume, reversing the
            // order used in onPause.
            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        if(softLaunch == 1)
            softLaunch++;

        GetDisplayRefreshRatio();

    }
    //===============================================================================================
    // OnWindowsFocusChanged
    //=============================================================================================== 
	 @Override 
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        // Focus changes pause and resume the view on their own, separately from onPause and
        // onResume, so a dialog or an ad over the game also stops rendering.
        if(hasFocus)
        {
            gameHasFocus = true;
            mGLView.onResume();
            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            // Clears the interstitial flag each time focus comes back.
            isShowedInterstial = false;

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                mGLView.setSystemUiVisibility(5894);
            }
        }
        else
        {
            gameHasFocus = false;

            // The interstitial state is read only when the ads manager is valid. Otherwise it
            // counts as not showing.
            boolean isInterDis = false;
            if(isAdsValid())
            {
                isInterDis = getAdsMgr().isInterstitialDisplay();
            }

            // The condition comes down to pauseEnabled and (ads removed or no interstitial
            // showing). Example: ads not removed with an interstitial on screen sends no pause
            // message, and a running two-player match with vsState 2 is disconnected instead.
            if(pauseEnabled && ((!Android_IAB.isUserRemoveAds() && !isInterDis) || (Android_IAB.isUserRemoveAds()))){
				RetroEngine.setGameMessage(2);
			}else if(RetroEngineOnline.vsState == 2)
				RetroEngine.onlineModule.disconnect2PVS();

            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mGLView.onPause();
        }
    }
    //===============================================================================================
    // onKeyDown
    //===============================================================================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key slots sent to the engine: 1 up, 2 down, 3 left, 4 right, 5 for the A group, 6 for
        // the B group, 7 for C/X/Y, 8 for menu/start. A value of 1 means pressed, and onKeyUp
        // sends 0 for the same slots.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_W:
            {
                RetroEngine.setKeyData(1, 1);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_S:
            {
                RetroEngine.setKeyData(2, 1);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_A:
            {
                RetroEngine.setKeyData(3, 1);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_D:
            {
                RetroEngine.setKeyData(4, 1);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_J:
            case KeyEvent.KEYCODE_BUTTON_A:
            {
                RetroEngine.setKeyData(5, 1);
                break;
            }
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_K:
            case KeyEvent.KEYCODE_BUTTON_B:
            {
                RetroEngine.setKeyData(6, 1);
                break;
            }
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_L:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            {
                RetroEngine.setKeyData(7, 1);
                break;
            }
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_P:
            {
                RetroEngine.setKeyData(8, 1);
                break;
            }
            // Back is passed to the engine only when no ad grid is shown and the base class did
            // not handle it. It then presses slot 6, and with pauseEnabled it also sets game mode
            // 5.
            case KeyEvent.KEYCODE_BACK:
            {
                if (!Android_GridAds.isGridShown()  && !onHandleBackKey()) {
                    RetroEngine.setKeyData(6, 1);
                    if (pauseEnabled) {
                        RetroEngine.setGameMode(5);
                    }
                }
                break;
            }
            default:
            {
                // Keys without a mapping go to the base class. For mapped keys, returning true
                // consumes them, so the activity's default back handling is not reached.
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }
    //===============================================================================================
    // onKeyUp
    //===============================================================================================
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_W:
            {
                RetroEngine.setKeyData(1, 0);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_S:
            {
                RetroEngine.setKeyData(2, 0);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_A:
            {
                RetroEngine.setKeyData(3, 0);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_D:
            {
                RetroEngine.setKeyData(4, 0);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_J:
            case KeyEvent.KEYCODE_BUTTON_A:
            {
                RetroEngine.setKeyData(5, 0);
                break;
            }
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_L:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            {
                RetroEngine.setKeyData(7, 0);
                break;
            }
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_P:
            {
                RetroEngine.setKeyData(8, 0);
                break;
            }
            // These keys share the back key release handling
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_K:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
            {
                // With an ad grid shown, the release goes to the grid. Otherwise slot 6 is
                // released unless the base class handled the back key.
                if (Android_GridAds.isGridShown())
                {
                    Android_GridAds.onBackKey();
                }
                else if(!onHandleBackKey())
                {
                    RetroEngine.setKeyData(6, 0);
                }
                break;
            }
            default:
            {
                // Unmapped keys go to the base class, as in onKeyDown.
                return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }

    //===============================================================================================
    // requestPermissions
    //=============================================================================================== 
    protected void makeRequest()
    {
        // Asks only for write storage, under REQUEST_WRITE_STORAGE. The answer is handled by the
        // first branch of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
    }

    //===============================================================================================
    // restartActivity
    //===============================================================================================
    public static void restartActivity(Activity act) {
        // recreate is used from Honeycomb on. Older versions finish the activity and start it
        // again with the same intent, which gives the same fresh start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            act.recreate();
        }
        else
        {
            Intent intent = act.getIntent();
            act.finish();
            act.startActivity(intent);
        }
    }

    //===============================================================================================
    // onRequestPermissionsResult
    //===============================================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The write-storage answer decides how to go on: when granted, the activity is restarted
        // so startup runs again with storage available; when denied, the renderer starts the
        // engine directly.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            haveShowRequestPermission = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restart activity
                restartActivity(this);
            }
            // When the permission has been denied, start the engine anyway
            else {
                mGLView.mRenderer.InitRetroEngine();
            }

        }
        // Handles the two-permission request made in onCreate. The save copy runs once for each
        // granted entry, so it runs twice when both permissions are granted.
        if (requestCode == REQUEST_CODE) {
            // need to check all permission
            for(int i=0;i<permissionArrays.length;i++){
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                   SonicCDView.CopyOldSaveGame(this);
                } else {
                    Log.v(TAG, permissionArrays[i] + " PERMISSION_DENIED");
                }
            }
        }
    }

    /**
     * Polls the gamepad and writes its full state into the same engine key slots used by
     * onKeyDown. Each slot is set to 0 or 1 on every call, so a poll overrides earlier key events
     * for those slots.
     */
    public void ReadPowerAController()
    {
        if(mController == null) return;

        // Check that the controller is connected
        if (mController.getState(1) == 1)
        {
            // Global variable 8 gets 3 or 2 depending on controller state 4 while connected, and 0
            // once after a disconnect.
            if (mController.getState(4) == 1)
            {
                RetroEngine.setGlobalVariable(8, 3);
            }
            else
            {
                RetroEngine.setGlobalVariable(8, 2);
            }
            mogaConnected = true;

            float xVal = mController.getAxisValue(MotionEvent.AXIS_X);
            float yVal = mController.getAxisValue(MotionEvent.AXIS_Y);

            // A direction is released only when its d-pad key reads non-zero (not pressed) and the
            // stick is not past 0.25 that way. Example: yVal of -0.3 is below -0.25, so up reads
            // pressed even with the d-pad untouched.
            if ((mController.getKeyCode(KeyEvent.KEYCODE_DPAD_UP) != 0) && !(yVal < -0.25f))
            {
                RetroEngine.setKeyData(1, 0);
            }
            else
            {
                RetroEngine.setKeyData(1, 1);
            }

            if ((mController.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN) != 0) && !(yVal > 0.25f))
            {
                RetroEngine.setKeyData(2, 0);
            }
            else
            {
                RetroEngine.setKeyData(2, 1);
            }

            if ((mController.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT) != 0) && !(xVal < -0.25f))
            {
                RetroEngine.setKeyData(3, 0);
            }
            else
            {
                RetroEngine.setKeyData(3, 1);
            }

            if ((mController.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT) != 0) && !(xVal > 0.25f))
            {
                RetroEngine.setKeyData(4, 0);
            }
            else
            {
                RetroEngine.setKeyData(4, 1);
            }

            // For buttons, a getKeyCode of 0 means pressed, so the engine value is inverted from
            // it. The slots are onKeyDown's (A 5, B 6, X or Y 7, Start 8).
            if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == 0)
            {
                RetroEngine.setKeyData(5, 1);
            }
            else
            {
                RetroEngine.setKeyData(5, 0);
            }

            if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == 0)
            {
                RetroEngine.setKeyData(6, 1);
            }
            else
            {
                RetroEngine.setKeyData(6, 0);
            }

            // X and Y share slot 7, so either one held counts as pressed.
            if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == 0 || mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == 0)
            {
                RetroEngine.setKeyData(7, 1);
            }
            else
            {
                RetroEngine.setKeyData(7, 0);
            }

            if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == 0)
            {
                RetroEngine.setKeyData(8, 1);
            }
            else
            {
                RetroEngine.setKeyData(8, 0);
            }
        }
        else if (mogaConnected)
        {
            // Because mogaConnected is cleared here, this reset runs once per disconnect and not
            // on every poll.
            RetroEngine.setGlobalVariable(8, 0);
            mogaConnected = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int pointerCount = 0;
        int action = event.getAction();
        // Decodes which pointer the action is about. Only the POINTER_DOWN and POINTER_UP actions
        // carry a non-zero index.
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int finalIndex = 0;
        
        // Process the touch imput
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                finalIndex = pointerIndex;
                // The engine tracks touches by pointer id, not by index, because the id stays the
                // same for the whole gesture while the index can shift as other fingers lift.
                RetroEngine.addTouch(event.getX(finalIndex), event.getY(finalIndex), event.getPointerId(finalIndex));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                finalIndex = pointerIndex;
                RetroEngine.removeTouch(event.getPointerId(finalIndex));
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // A move event reports the positions of all active pointers at once, so each one
                // is updated.
                pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++)
                {
                    RetroEngine.setTouch(event.getX(i), event.getY(i), event.getPointerId(i));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                // Cancel drops every tracked touch, because no separate up events follow for them.
                RetroEngine.clearTouchData();
                break;
            }
        }
        
        // The event is still passed to the base class, and its return value becomes the result.
        return super.onTouchEvent(event);
    }

    //===============================================================================================
    // GetAdsID
    //===============================================================================================
    @Override
    public String GetAdsID(ADS_ID val)
    {
        // Identifiers with no case below return the empty string.
        String strReturn = "";
        switch (val)
        {
            case ID_MOPUB_PHONE_PRESTITIAL:
            case ID_MOPUB_PHONE_INTERSTITIAL:
            case ID_MOPUB_PHONE_RESUME_INTERSTITIAL:
                strReturn = getResources().getString(R.string.MOPUB_INTERS_ID);
                break;
            case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL:
                strReturn = getResources().getString(R.string.MOPUB_XPROMOTION_ID);
                break;
            case ID_MOPUB_TABLET_PRESTITIAL:
            case ID_MOPUB_TABLET_INTERSTITIAL:
            case ID_MOPUB_TABLET_RESUME_INTERSTITIAL:
                strReturn = getResources().getString(R.string.MOPUB_INTERS_ID);
                break;
            case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL:
                // Tablet entries that call back into this method with a phone identifier share
                // that entry's result. Each such call goes only one level deep, because the phone
                // cases it reaches read resources directly.
                strReturn = GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
                break;
            //COPPA
            case ID_MOPUB_PHONE_PRESTITIAL_COPPA:
            case ID_MOPUB_PHONE_INTERSTITIAL_COPPA:
            case ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA:
                strReturn = getResources().getString(R.string.MOPUB_INTERS_COPPA_ID);
                break;
            case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA:
                strReturn = getResources().getString(R.string.MOPUB_XPROMOTION_COPPA_ID);
                break;
            case ID_MOPUB_TABLET_PRESTITIAL_COPPA:
            case ID_MOPUB_TABLET_INTERSTITIAL_COPPA:
            case ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA:
                strReturn = getResources().getString(R.string.MOPUB_INTERS_COPPA_ID);
                break;
            case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA:
                strReturn = GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
                break;

            case ID_MOPUB_PHONE_BANNER_300x250:
                strReturn = getResources().getString(R.string.MOPUB_BANNER_ID);
                break;
            case ID_MOPUB_TABLET_BANNER_320x50:
                strReturn = GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50);
                break;
            case ID_MOPUB_TABLET_BANNER_300x250:
                strReturn = getResources().getString(R.string.MOPUB_BANNER_ID);
                break;
            //COPPA
            case ID_MOPUB_PHONE_BANNER_300x250_COPPA:
                strReturn = getResources().getString(R.string.MOPUB_BANNER_COPPA_ID);
                break;
            case ID_MOPUB_TABLET_BANNER_320x50_COPPA:
                strReturn = GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250_COPPA);
                break;
            case ID_MOPUB_TABLET_BANNER_300x250_COPPA:
                strReturn = getResources().getString(R.string.MOPUB_BANNER_COPPA_ID);
                break;


            // Ad network keys and the remove-ads product id come from string resources. The
            // remaining cases return fixed strings.
            case ID_APPSFYLER_DEV_KEY:
                strReturn = getResources().getString(R.string.APPSFLYER_DEV_KEY);
                break;
            case ID_APPCENTER_SECRET:
                strReturn = "YOUR_APPCENTER_SECRET";
                break;
            case ID_APP:
                strReturn = "YOUR_APP_ID";
                break;
            case ID_IAP_REMOVEADS_IDENTIFIER:
                strReturn = getResources().getString(R.string.PRODUCT_ID);
                break;
            case ID_UNITY_ADS:
                case ID_UNITY_ADS_COPPA:
                case ID_UNITY_ADS_TABLET:
                case ID_UNITY_ADS_TABLET_COPPA:
                strReturn = "YOUR_UNITY_ADS_GAME_ID";
                break;
        }
        return strReturn;
    }

    /**
     * Same retry logic as onStart, but with its own counter. With a maximum of 1, it tries
     * automatically only while signed in or once online capabilities are 1.
     */
    public void reSigningGooglePlayGameInBg() {
        if(onlineType == ONLINE_GOOGLE_PLAY)
        {
            boolean bSignedIn = (isSignedIn()) || (!(++CURRENT_TRY_BG >= MAX_TRY_TO_CONNECT_GGSERVICE_BG));

            if(CURRENT_TRY_BG >= MAX_TRY_TO_CONNECT_GGSERVICE_BG) {
                CURRENT_TRY_BG = MAX_TRY_TO_CONNECT_GGSERVICE_BG;
            }

            if(bSignedIn || RetroEngine.getOnlineCapabilities() == 1)
            {
                onHandleGGPLay(0,false);
            }
        }
    }
    //===============================================================================================
    // stateGDPRCallBack
    //===============================================================================================
    @Override
    public void stateGDPRCallBack(int status, int agegroup)
    {
        super.stateGDPRCallBack(status,agegroup);
        // The online helper is created only when the age manager reports every consent state
        // complete and the age check passes.
        if(getAgeMgr().isCompleteALlState(status,agegroup) && Android_Age.isEnoughAge())
        {
            RetroEngine.onlineModule.createOnlineHelper();
        }
    }
    //===============================================================================================
    // isSignedIn
    //===============================================================================================
    @Override
    public boolean isSignedIn()
    {
        if(onlineType == ONLINE_GOOGLE_PLAY)
        {
            // Falls back to the base class when the online module reports itself not valid, such
            // as the dummy service.
            if(!RetroEngine.onlineModule.isValid()) return super.isSignedIn();
            return RetroEngine.onlineModule.validIsSignIn();
        }
        return super.isSignedIn();
    }
    //===============================================================================================
    // onHandleGGPLay
    //===============================================================================================
    @Override
    public void onHandleGGPLay(int type, boolean isShowMessage)
    {
        if(onlineType == ONLINE_GOOGLE_PLAY)
        {
            // With a valid module, type 0 starts it with this activity and any other type stops
            // it. The isShowMessage argument is used only by the base class.
            if(!RetroEngine.onlineModule.isValid()) {
                super.onHandleGGPLay(type, isShowMessage); return;
            }
            if(type == 0)
            {
                RetroEngine.onlineModule.validStart(this);
            }
            else
            {
                RetroEngine.onlineModule.validStop();
            }
            return;
        }
        super.onHandleGGPLay(type, isShowMessage);
    }
    //===============================================================================================
    // onGooglePlayConnected
    //===============================================================================================
    @Override
    public void onGooglePlayConnected(boolean isSuccess)
    {
        super.onGooglePlayConnected(isSuccess);
        if(isSuccess)
        {
            // Records the connection result as online capability 1 or 0. onStart,
            // reSigningGooglePlayGameInBg and the 9003 activity result all read or reset this
            // value.
            RetroEngine.setOnlineCapabilities(1);
        }
        else
        {
            RetroEngine.setOnlineCapabilities(0);
        }
    }

    public boolean hasPermission(Context context, String permission) {
        // Checks the permission for either the calling process or this app and logs each result at
        // verbose level.
        int res = context.checkCallingOrSelfPermission(permission);
        Log.v(TAG, "permission: " + permission + " = " + (res == PackageManager.PERMISSION_GRANTED
                                                ?  "\t\t" + "GRANTED" 
                                                : "\t\t" + "DENIED"));
        return res == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermissions(Context context, String... permissions) {
        boolean hasPermissions = true;
        // There is no early exit, so every permission is checked and logged. An empty list returns
        // true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission))
                hasPermissions = false;
        }
        return hasPermissions;
    }

    @Override
    public int GetBannerLayout(int type)
    {
        // Types 0 to 2 pick a screen-specific banner layout. Any other type uses the pause-menu
        // layout.
        switch(type)
        {
            case 0: return R.layout.banner_ad_layout_saveselect;
            case 1: return R.layout.banner_ad_layout_character;
            case 2: return R.layout.banner_ad_layout_pausemenu;

            default: return R.layout.banner_ad_layout_pausemenu;
        }
    }

    @Override
    public int GetOuterViewBannerLayout(int type)
    {
        // The same outer view id is returned whatever the type.
        return R.id.native_outer_view;
    }

}
