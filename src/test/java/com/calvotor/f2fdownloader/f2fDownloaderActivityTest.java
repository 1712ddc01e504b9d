/*
 * Robolectric tests of the expansion-file download activity. They drive it through the
 * storage-permission dialogs and its choice between starting the game and starting the download
 * service. They also check the download-state display, the progress text, the buttons and the OBB
 * path helpers. Each test begins from setUp's reset of static state, with no OBB file on storage.
 * Tests that need a running download build the real service through hostService so that the
 * activity's bind succeeds, and they idle the main looper to deliver posted work. In this
 * environment the licence check refuses, so a running download ends in the unlicensed state.
 */
package com.calvotor.f2fdownloader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.sonicCD.SonicCDActivity;
import com.christianwhitehead.rsdk.RetroEngine;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class f2fDownloaderActivityTest {
    /**
     * Expected application package: both the settings URI and the OBB directory are built from it.
     */
    private static final String PKG = "com.calvotor.freetime.soniccd";
    /**
     * Expected main and patch expansion-file names, which obbPathHelpers and the game-start tests
     * compare against the activity's output.
     */
    private static final String MAIN = "main.67." + PKG + ".obb", PATCH = "patch.67." + PKG + ".obb";
    /**
     * The single permission the activity requests; answer hands it back as if the system dialog
     * had returned.
     */
    private static final String[] PERMS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private Application app;
    /**
     * Set by launch; the view helpers below read from it, so launch must run first.
     */
    private f2fDownloaderActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static JNI, engine and dialog state outlives a test, so each is cleared, along with any
        // leftover next-activity override.
        F2FAndroidJNI.reset();
        RetroEngine.reset();
        ShadowAlertDialog.reset();
        f2fDownloaderActivity.nextActivityClass = null;
        // AsyncTask background work runs on the calling thread, but its results still arrive
        // through the main looper, which is why tests call idle after triggering validation.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // obbFile creates the file before returning it, so deleting the result leaves each test
        // with neither expansion file present.
        obbFile(MAIN).delete();
        obbFile(PATCH).delete();
    }

    private void launch() {
        // setup runs the whole start lifecycle; idle then runs anything the activity posted to the
        // main looper.
        activity = Robolectric.buildActivity(f2fDownloaderActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int... results) {
        // Feeds results to the activity as the system would, using the request code that
        // firstLaunch asserts; emptyPermissionAnswerAsksAgain passes an empty array.
        activity.onRequestPermissionsResult(202, PERMS, results);
    }

    /** Plays the host: builds the download service and registers its binder for bindService. */
    private ServiceController<f2fDownloaderService> hostService() {
        ServiceController<f2fDownloaderService> sc = Robolectric.buildService(f2fDownloaderService.class);
        // Registers the service's own binder for its component, so that the activity's bind gets
        // this binder; it must be in place before the activity binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, f2fDownloaderService.class), sc.get().onBind(null));
        return sc;
    }

    /** Grants the permission, then runs the service the activity started. */
    private void grantAndRunService() {
        launch();
        ServiceController<f2fDownloaderService> sc = hostService();
        // Also granted in the shadow application, so the permission counts as held from here on,
        // as it would after a real grant.
        shadowOf(app).grantPermissions(PERMS);
        answer(PackageManager.PERMISSION_GRANTED);
        // A granted answer with no OBB files makes the activity start the download service; that
        // intent is then run through create and a start command with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(f2fDownloaderService.class.getName(), started.getComponent().getClassName());
        sc.withIntent(started).create().startCommand(0, 1);
        // Delivers the service's posted callbacks to the activity; the callers assert that these
        // end in the unlicensed failure.
        idle();
    }

    private File obbFile(String name) throws Exception {
        // The same directory that getSavePathObb is asserted to return: external storage, then
        // Android/obb/ and the package.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG);
        dir.mkdirs();
        File f = new File(dir, name);
        // Creates an empty file, or leaves an existing one alone; the tests only need the file to
        // exist.
        f.createNewFile();
        return f;
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // absent from the current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Kiwi's refused licence has already finished the activity: clear that so a later finish shows. */
    private void clearFinishing() {
        ReflectionHelpers.setField(activity, "mFinished", false);
    }

    @Test
    public void firstLaunchExplainsStorageAndOkRequestsIt() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.PERMISSION_STORAGE_INITIAL_TITLE), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.PERMISSION_STORAGE_INITIAL_TEXT), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so the user can only go on through OK.
        assertFalse(shadowOf(dialog).isCancelable());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        // No request may be made before OK is pressed: the dialog only explains.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ok.performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(202, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void grantedPermissionStartsDownloadThatLicenceServerRefuses() {
        grantAndRunService();
        // With the licence refused, the general layout stays visible with the dashboard hidden,
        // and the pause button offers resume.
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.statusText));
        assertEquals(View.VISIBLE, visibility(R.id.general_layout));
        assertEquals(View.GONE, visibility(R.id.downloaderDashboard));
        assertEquals(activity.getString(R.string.text_button_resume), text(R.id.pauseButton));
    }

    @Test
    public void deniedPermissionOffersSettingsOrClose() {
        launch();
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.PERMISSION_STORAGE_DISABLED_TITLE), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL), shadowOf(dialog).getMessage().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Settings opens the app's details page, addressed by a package: URI built from the
        // package name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());

        // The second denial reuses the same activity; Cancel on the new dialog must finish it
        // without starting anything.
        clearFinishing();
        answer(PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void heldPermissionAndBothFilesStartTheGame() throws Exception {
        // With both files present and the permission already held, the activity skips the dialog
        // and the download, and passes both file names to the game as extras.
        obbFile(MAIN);
        obbFile(PATCH);
        shadowOf(app).grantPermissions(PERMS);
        launch();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(SonicCDActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(MAIN, game.getStringExtra(f2fDownloaderActivity.MAIN_OBB_NAME));
        assertEquals(PATCH, game.getStringExtra(f2fDownloaderActivity.PATH_OBB_NAME));
        assertTrue(activity.isFinishing());
        // No binder was registered here, and none is needed: the download service is never
        // started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void grantedPermissionWithBothFilesStartsTheGame() throws Exception {
        obbFile(MAIN);
        obbFile(PATCH);
        // Here the permission arrives through the result instead of being held at launch, and it
        // still leads straight to the game.
        launch();
        shadowOf(app).grantPermissions(PERMS);
        answer(PackageManager.PERMISSION_GRANTED);
        idle();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(SonicCDActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(MAIN, game.getStringExtra(f2fDownloaderActivity.MAIN_OBB_NAME));
    }

    @Test
    public void missingFileDownloadsInstead() throws Exception {
        // Only the main file exists, and a missing patch is enough to send the activity to the
        // download service; the binder is registered first because starting the download binds it.
        obbFile(MAIN);
        shadowOf(app).grantPermissions(PERMS);
        hostService();
        launch();
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyPermissionAnswerAsksAgain() {
        launch();
        // An empty result array neither counts as a denial nor starts the service; the activity
        // asks again with the same code.
        answer();
        assertEquals(202, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stateGroupsSetTheDisplay() {
        grantAndRunService();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        String pause = activity.getString(R.string.text_button_pause), resume = activity.getString(R.string.text_button_resume);
        // state, dashboard, cell message, indeterminate, button
        Object[][] cases = {
            { IDownloaderClient.STATE_CONNECTING, View.VISIBLE, View.GONE, true, pause },
            { IDownloaderClient.STATE_DOWNLOADING, View.VISIBLE, View.GONE, false, pause },
            { IDownloaderClient.STATE_PAUSED_NEED_WIFI, View.GONE, View.VISIBLE, false, resume },
            { IDownloaderClient.STATE_PAUSED_BY_REQUEST, View.VISIBLE, View.GONE, false, resume },
            { IDownloaderClient.STATE_PAUSED_ROAMING, View.VISIBLE, View.GONE, false, resume },
            { IDownloaderClient.STATE_FAILED, View.GONE, View.GONE, false, resume },
            { 6, View.VISIBLE, View.GONE, true, resume },
        };
        // Each row sets one state and checks the display; the approve-cellular view and the
        // download-process view are always opposite. For example, PAUSED_NEED_WIFI hides the
        // dashboard, shows the cellular prompt and hides the process view, while state 6 keeps the
        // dashboard with an indeterminate bar.
        for (Object[] c : cases) {
            activity.onDownloadStateChanged((Integer) c[0]);
            // Labels each assertion with its state so that a failing row can be identified.
            String at = "state " + c[0];
            assertEquals(at, c[1], visibility(R.id.downloaderDashboard));
            assertEquals(at, c[2], visibility(R.id.approveCellular));
            assertEquals(at, c[2].equals(View.GONE) ? View.VISIBLE : View.GONE, visibility(R.id.downloaderProcess));
            assertEquals(at, c[3], bar.isIndeterminate());
            assertEquals(at, c[4], text(R.id.pauseButton));
        }
    }

    @Test
    public void completedValidatesOnceUntilDownloadingAgain() {
        grantAndRunService();
        // Completion starts validation: the status reads verifying until idle delivers the
        // background check's result.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(activity.getString(R.string.text_verifying_download), text(R.id.statusText));
        idle();
        assertEquals(activity.getString(R.string.text_validation_failed), text(R.id.statusText));
        // A repeated COMPLETED does not start another validation, so the failure text stays.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(activity.getString(R.string.text_validation_failed), text(R.id.statusText));
        // DOWNLOADING clears the validated-once mark, so the next COMPLETED validates again.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(activity.getString(R.string.text_verifying_download), text(R.id.statusText));
        idle();
        clearFinishing();
        // After the failed validation, the pause button finishes the activity.
        activity.findViewById(R.id.pauseButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressShowsSpeedTimeAndFraction() {
        grantAndRunService();
        // The arguments are overall total, overall progress, time remaining in milliseconds and
        // current speed. The expected text matches 2.048 × 1000 / 1024 = 2.00 KB/s and 90 000 ms =
        // 1:30. Sizes are in units of 1 048 576 bytes, so 50 000 000 gives 47.68, 200 000 000
        // gives 190.73, and the fraction is 25%.
        activity.onDownloadProgress(new DownloadProgressInfo(200_000_000L, 50_000_000L, 90_000L, 2.048f));
        assertEquals(" 2.00 KB/s", text(R.id.progressAverageSpeed));
        assertEquals(" 1:30", text(R.id.progressTimeRemaining));
        assertEquals(" 47.68MB / 190.73MB ( 25% )", text(R.id.progressAsFraction));
        // A size of 3 GiB does not fit in an int, so the bar is expected to hold values divided by
        // 256: 3 221 225 472 / 256 = 12 582 912 as max and 1 610 612 736 / 256 = 6 291 456 as
        // progress, still 50%.
        activity.onDownloadProgress(new DownloadProgressInfo(3_221_225_472L, 1_610_612_736L, 0L, 0f));
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(12_582_912, bar.getMax());
        assertEquals(6_291_456, bar.getProgress());
        assertEquals(" 1536.00MB / 3072.00MB ( 50% )", text(R.id.progressAsFraction));
    }

    @Test
    public void buttonsDriveTheDownloadService() {
        grantAndRunService();
        Button pauseButton = activity.findViewById(R.id.pauseButton);
        // A click while the failed state offers resume asks the service to continue, so the label
        // turns to pause at once; idle then delivers the service's answer, which is the licence
        // refusal again.
        pauseButton.performClick();
        assertEquals(activity.getString(R.string.text_button_pause), pauseButton.getText().toString());
        idle();
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.statusText));
        assertEquals(activity.getString(R.string.text_button_resume), pauseButton.getText().toString());

        // Puts the activity in the pause that asks about cellular use, before pressing its two
        // buttons.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        activity.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Resuming over cellular hides the prompt and shows the process view at once; the resumed
        // download is refused as before.
        activity.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, visibility(R.id.approveCellular));
        assertEquals(View.VISIBLE, visibility(R.id.downloaderProcess));
        idle();
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.statusText));
    }

    @Test
    public void obbPathHelpers() {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + PKG;
        // getNameObb gives only the main file name, and the save path keeps a trailing slash.
        assertEquals(MAIN, f2fDownloaderActivity.getNameObb(app));
        assertEquals(dir + "/", f2fDownloaderActivity.getSavePathObb(app));
        // getFullPathObb maps 0 to the main file, 1 to the patch, and any other index to an empty
        // string.
        assertEquals(dir + "/" + MAIN, f2fDownloaderActivity.getFullPathObb(app, 0));
        assertEquals(dir + "/" + PATCH, f2fDownloaderActivity.getFullPathObb(app, 1));
        assertEquals("", f2fDownloaderActivity.getFullPathObb(app, 2));
    }
}
