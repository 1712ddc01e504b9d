/*
 * Robolectric tests that drive the game activity and its helper layers: the update dialog, network
 * polling, the grid and back-key routing, the age and consent managers, the multiplayer and
 * remote-config defaults, and the asset paths. They check what these layers report through the
 * static recorders on F2FAndroidJNI and RetroEngine. Each test launches a fresh activity and seeds
 * string tables or shadows. It then advances the paused main looper with idle and asserts on
 * views, started intents and recorded state lists. Those recorders and several manager fields are
 * static, so setUp resets them before every test.
 */
package com.calvotor.f2fextension;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.ads.Android_GridAds;
import com.calvotor.sonicCD.SonicCDActivity;
import com.christianwhitehead.rsdk.RetroEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    /**
     * Set by build before any lifecycle step, so net() and view() can reach the activity even when
     * a test drives create and resume by hand.
     */
    private SonicCDActivity act;
    /**
     * Shared log for the Age, CS and Play doubles below; the back-key test checks the order of its
     * entries.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Static recorders outlive one test within the Robolectric sandbox, so each one is
        // returned to its starting state here.
        RetroEngine.reset();
        F2FAndroidJNI.reset();
        // An empty name makes isMPValid report S_NOT_EXIST until a test sets nameMPDB.
        Android_MP.setNameDatabase("");
        // A timer left from an earlier test is cancelled before its field is nulled, so its ticks
        // cannot add network states to this test's list.
        Object timer = get(Android_NetworkStatus.class, null, "timer");
        if (timer != null) ((android.os.CountDownTimer) timer).cancel();
        // Each row holds a static field name and its starting value; mNeedToCheckFirst back at
        // true makes the next launch run a first check again.
        for (Object[] v : new Object[][] {{"timer", null}, {"activity", null}, {"networkStatus", 0},
                {"mNeedToCheckFirst", true}, {"mPreviousHavePermission", -1}}) {
            set(Android_NetworkStatus.class, null, (String) v[0], v[1]);
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so callers pass the
        // declaring class, e.g. Android_F2F for fields reached through the activity.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class<?> c, Object o, String name) throws Exception {
        // A null object argument reads a static field.
        return field(c, name).get(o);
    }

    private static void set(Class<?> c, Object o, String name, Object v) throws Exception {
        field(c, name).set(o, v);
    }

    private ActivityController<SonicCDActivity> build() {
        // Only builds the controller; no lifecycle method has run yet.
        ActivityController<SonicCDActivity> c = Robolectric.buildActivity(SonicCDActivity.class, new Intent());
        act = c.get();
        return c;
    }

    private SonicCDActivity launch() {
        build().setup();
        return act;
    }

    private static void idle(int seconds) {
        // The main looper is paused under Robolectric, so delayed posts and timer ticks run only
        // when the clock is advanced here; idle(0) runs just what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<Object> list(Object... v) {
        return Arrays.asList(v);
    }

    private View view(int id) {
        return act.getMainLayout().findViewById(id);
    }

    /**
     * Seeds the string table the update dialog reads by id, giving known texts for the title,
     * body, update button and skip label.
     */
    private void iauStrings() {
        F2FAndroidJNI.strings.put(214, "Update");
        F2FAndroidJNI.strings.put(215, "%s has a new version. Update %s?");
        F2FAndroidJNI.strings.put(216, "Update now");
        F2FAndroidJNI.strings.put(46, "Skip");
    }

    @Test
    public void inAppUpdateShowsDialogOpensStoreAndSkips() {
        launch();
        iauStrings();
        F2FAndroidJNI.segaStates.clear();
        act.onTriggerInAppUpdate(2);
        idle(0);
        String app = act.getString(R.string.app_name);
        assertEquals("Update", ((TextView) view(R.id.update_app_title)).getText().toString());
        // The body template has two %s markers, and both are expected to be filled with the app
        // name.
        assertEquals(app + " has a new version. Update " + app + "?", ((TextView) view(R.id.update_app_body)).getText().toString());
        Button skip = (Button) view(R.id.update_app_skip_btn);
        assertEquals("Skip", skip.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The list was cleared before the trigger, so it holds only the entry recorded by showing
        // the dialog.
        assertEquals(list(7), F2FAndroidJNI.segaStates);
        assertEquals(list(0), F2FAndroidJNI.iauStates);

        // The update button starts a VIEW intent whose data ends with the package name, and the
        // dialog stays in place.
        view(R.id.update_app_btn).performClick();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("=" + act.getPackageName()));

        // Skipping removes the dialog from the layout and appends one more entry to each state
        // list.
        skip.performClick();
        assertNull(view(R.id.update_app_title));
        assertEquals(list(7, 8), F2FAndroidJNI.segaStates);
        assertEquals(list(0, 1), F2FAndroidJNI.iauStates);
    }

    @Test
    public void inAppUpdateForceTriggersAndSecondTrigger() {
        launch();
        iauStrings();
        // Force mode 0 is applied before any trigger; after a second trigger with mode 1, the main
        // layout is expected to hold exactly two children.
        act.onForceTriggerIAU(0);
        act.onTriggerInAppUpdate(2);
        idle(0);
        act.onTriggerInAppUpdate(1);
        idle(0);
        assertEquals(2, act.getMainLayout().getChildCount());
        // Forcing mode 1 while the dialog shows hides the skip button but keeps the dialog;
        // forcing mode 0 then removes it.
        act.onForceTriggerIAU(1);
        idle(0);
        assertEquals(View.GONE, view(R.id.update_app_skip_btn).getVisibility());
        assertNotNull(view(R.id.update_app_title));
        act.onForceTriggerIAU(0);
        idle(0);
        assertNull(view(R.id.update_app_title));
        assertEquals(list(0, 1), F2FAndroidJNI.iauStates);
        assertEquals(8, (int) F2FAndroidJNI.segaStates.get(F2FAndroidJNI.segaStates.size() - 1));
    }

    @Test
    public void inAppUpdateTriggerShowsDetachedDialog() {
        launch();
        iauStrings();
        F2FAndroidJNI.segaStates.clear();
        // Trigger mode 0 alone attaches nothing; the dialog appears only once a force mode is
        // applied.
        act.onTriggerInAppUpdate(0);
        idle(0);
        assertNull(view(R.id.update_app_title));
        act.onForceTriggerIAU(2);
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.update_app_skip_btn).getVisibility());
        view(R.id.update_app_skip_btn).performClick();
        // After a skip, forcing mode 1 shows the dialog again without a skip button, so each list
        // gains a third entry equal to its first.
        act.onForceTriggerIAU(1);
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.update_app_title).getVisibility());
        assertEquals(View.GONE, view(R.id.update_app_skip_btn).getVisibility());
        assertEquals(list(7, 8, 7), F2FAndroidJNI.segaStates);
        assertEquals(list(0, 1, 0), F2FAndroidJNI.iauStates);
    }

    private ShadowConnectivityManager net() {
        return shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static NetworkInfo info(int type) {
        // A connected network of the given type, for feeding the shadow connectivity manager.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
    }

    @Test
    public void networkStatusReportsFirstCheckThenConnectionChanges() {
        // With this permission the status is re-checked periodically; the next test shows that
        // without it only the first check happens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        launch();
        // The first check runs during launch against the shadow's default connected network.
        assertEquals(list(5), F2FAndroidJNI.segaStates);
        net().setActiveNetworkInfo(null);
        idle(3);
        assertEquals(list(5, 6), F2FAndroidJNI.segaStates);
        net().setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI));
        idle(3);
        // Going from Wi-Fi to mobile keeps the device online, so twelve seconds of polling add
        // nothing beyond the entry already recorded for the Wi-Fi reconnect.
        net().setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE));
        idle(12);
        assertEquals(list(5, 6, 5), F2FAndroidJNI.segaStates);
        net().setActiveNetworkInfo(null);
        idle(3);
        assertEquals(list(5, 6, 5, 6), F2FAndroidJNI.segaStates);
    }

    @Test
    public void networkStatusFirstOfflineAndNoPollingWithoutPermission() {
        // Only create runs here, so the network can be set offline before resume performs the
        // first check.
        ActivityController<SonicCDActivity> c = build().create();
        net().setActiveNetworkInfo(null);
        c.start().resume();
        assertEquals(list(6), F2FAndroidJNI.segaStates);
        net().setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI));
        // Without the permission nothing polls, so going online is never reported.
        idle(6);
        assertEquals(list(6), F2FAndroidJNI.segaStates);
    }

    @Test
    public void gridAndBackKey() {
        launch();
        View gl = act.getGLView();
        Android_GridAds.onShowGrid();
        assertEquals(View.INVISIBLE, gl.getVisibility());
        // The first back press is taken by the grid: it closes the grid and restores the GL view,
        // and engine key slot 6 stays unset.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, gl.getVisibility());
        assertFalse(Android_GridAds.isGridShown());
        assertNull(RetroEngine.keyData.get(6));
        assertFalse(Android_GridAds.onBackKey());
        // With the grid closed, the next back press reaches the engine and sets key slot 6 to 1.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, (int) RetroEngine.keyData.get(6));
    }

    /**
     * Double that logs each back-key call and returns the flags the test flips, for both the back
     * result and the consent-complete check.
     */
    private class Age extends Android_Age {
        boolean back, complete;
        @Override protected boolean onBackKey() { calls.add("age"); return back; }
        @Override public boolean isCompleteALlState(int r, int a) { return complete; }
    }

    /**
     * Matches only the plain Activity class, so only the activities built later in the test are
     * handled, and each handled state is logged.
     */
    private class CS extends Android_CS {
        @Override public boolean onBackKey() { calls.add("cs"); return false; }
        @Override public boolean isCSAcivity(String name) { return name.equals("android.app.Activity"); }
        @Override public void onHandleCSActivity(Activity a, int state) { calls.add("state" + state); }
    }

    /**
     * Logs its call and never consumes the key, so its entry shows the chain reached its end.
     */
    private class Play extends Android_Play {
        @Override protected boolean onBackKey() { calls.add("play"); return false; }
    }

    @Test
    public void consentBackKeyOrderAndActivityForwarding() throws Exception {
        launch();
        // With the real age manager, the consent callback leaves the IAB manager's activity and
        // the CS context unset.
        act.stateGDPRCallBack(0, 0);
        assertNull(act.getIABMgr().mActivity);
        assertNull(act.getCSSupport().mContext);

        Age age = new Age();
        CS cs = new CS();
        set(Android_F2F.class, act, "mAgeMgr", age);
        set(Android_F2F.class, act, "mCSSupport", cs);
        set(Android_F2F.class, act, "mGGPlay", new Play());
        // The doubles injected just above are asked in the order cs, age, play; none consumes the
        // key, so the result is false.
        assertFalse(act.onHandleBackKey());
        assertEquals(list("cs", "age", "play"), new ArrayList<>(calls));
        calls.clear();
        age.back = true;
        // Once age returns true the chain stops there, and play is not asked.
        assertTrue(act.onHandleBackKey());
        assertEquals(list("cs", "age"), new ArrayList<>(calls));

        age.complete = true;
        // With consent complete, the same callback hands the activity to the IAB manager and to
        // the CS double.
        act.stateGDPRCallBack(0, 0);
        assertSame(act, act.getIABMgr().mActivity);
        assertSame(act, cs.mContext);

        calls.clear();
        // While NO_ADS is true, setting up a new Activity produces no calls on the CS double.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(calls.isEmpty());
        Android_Utils.NO_ADS = false;
        Robolectric.buildActivity(Activity.class).setup();
        // Restored before the assertion, so a failure below cannot leave ads enabled for later
        // tests.
        Android_Utils.NO_ADS = true;
        // With ads enabled, setting up the second Activity forwards states 0, 1 and 2 in that
        // order.
        assertEquals(list("state0", "state1", "state2"), new ArrayList<>(calls));
    }

    @Test
    public void ageStaticsAndManagerChoice() {
        launch();
        // No age has been saved yet, so getAge gives -1 and isEnoughAge is false.
        assertEquals(-1, Android_Age.getAge());
        assertFalse(Android_Age.isEnoughAge());
        Android_Age.checkConsent();
        assertEquals(1, F2FAndroidJNI.consentRequests);
        assertFalse(Android_Age.DEVICE_isEnoughAge(null));
        android.content.SharedPreferences.Editor e = act.getSharedPreferences(UserValue.PREFS_NAME, Context.MODE_PRIVATE).edit();
        e.putInt("F2F_SAVE_USER_AGE", 20).commit();
        // The device check needs both saved values: a user age of 20 alone fails, and so does a
        // coppa age of 13 alone.
        assertFalse(Android_Age.DEVICE_isEnoughAge(act));
        e.remove("F2F_SAVE_USER_AGE").putInt("F2F_SAVE_COPPA_AGE", 13).commit();
        assertFalse(Android_Age.DEVICE_isEnoughAge(act));
        e.putInt("F2F_SAVE_USER_AGE", 12).commit();
        // With both values present, the user age must reach the coppa age: 12 against 13 fails,
        // and 13 against 13 passes.
        assertFalse(Android_Age.DEVICE_isEnoughAge(act));
        e.putInt("F2F_SAVE_USER_AGE", 13).commit();
        assertTrue(Android_Age.DEVICE_isEnoughAge(act));

        Android_Age first = act.getAgeMgr();
        // For each USE_AGE_LEGAL value 0, 1 and 2, a new activity's manager is exactly
        // Android_Age, and the launched activity keeps its own instance.
        for (int v : new int[] {0, 1, 2}) {
            Android_Utils.USE_AGE_LEGAL = v;
            assertEquals(Android_Age.class, new SonicCDActivity().getAgeMgr().getClass());
        }
        assertSame(first, act.getAgeMgr());
        // Put back so the static choice does not carry into other tests.
        Android_Utils.USE_AGE_LEGAL = -1;
    }

    @Test
    public void playLayerDefaults() {
        launch();
        Android_Play play = act.getGGPlay();
        // A second start while the service runs reports false.
        assertTrue(play.onStartMPService());
        assertFalse(play.onStartMPService());
        // The empty name from setUp gives S_NOT_EXIST, a non-empty name gives S_OK, and after the
        // service stops the check gives S_NULL_POINTER.
        assertEquals(RESULT.S_NOT_EXIST, play.isMPValid());
        F2FAndroidJNI.nameMPDB = "rooms";
        assertEquals(RESULT.S_OK, play.isMPValid());
        assertTrue(play.onStopMPService());
        assertEquals(RESULT.S_NULL_POINTER, play.isMPValid());

        // Remote config is created on the first start and reused by any later one.
        play.onStartRemoteConfig();
        Android_Config config = play.m_remote_config;
        assertNotNull(config);
        play.onStartRemoteConfig();
        assertSame(config, play.m_remote_config);

        assertEquals(RESULT.S_NULL_POINTER, RESULT.createValue(8));
        assertEquals(RESULT.S_OK, RESULT.createValue(16));
    }

    @Test
    public void assetsPathPicksTheObb() throws Exception {
        // The expansion folder and file exist before launch, so the path chosen during launch
        // points at that file.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(dir.mkdirs());
        File obb = new File(dir, "main.24.game.obb");
        assertTrue(obb.createNewFile());
        launch();
        assertEquals(obb.getAbsolutePath(), F2FAndroidJNI.apkPath);
    }

    @Test
    public void pathsWithoutObb() throws Exception {
        launch();
        // With no file present at launch, the engine receives the APK's source path.
        String apk = act.getApplicationInfo().sourceDir;
        assertEquals(apk, F2FAndroidJNI.apkPath);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + act.getPackageName());
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "main.24.game.obb").createNewFile());
        // A file added after launch does not change the path chosen at launch, and both getter
        // spellings agree.
        assertEquals(apk, act.getAssetsPath());
        assertEquals(apk, act.getAssertPath());
        assertEquals(act.getFilesDir().getPath(), act.getLocalPath());
        // A missing asset name is passed to the native read with the APK path and two zero values.
        act.readDataInAssert("none.dat");
        assertEquals(list(apk, "none.dat", 0L, 0L), Arrays.asList(F2FAndroidJNI.lastReadData));
    }
}
