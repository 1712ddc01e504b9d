package com.calvotor.f2fdownloader;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class f2fDownloaderActivityTest {

    @Test
    public void firstLaunchWithoutFilesOrPermissionExplainsStorage() {
        f2fDownloaderActivity activity = Robolectric.buildActivity(f2fDownloaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.PERMISSION_STORAGE_INITIAL_TITLE), shadowOf(dialog).getTitle().toString());
    }
}
