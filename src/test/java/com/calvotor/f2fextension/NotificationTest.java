/*
 * Robolectric tests for the scheduled local notification. The activity sets a title and a count,
 * and the manager schedules an alarm for the native date. Each fired alarm posts one notification
 * and advances a counter saved in shared preferences. setUp clears the manager's static fields and
 * seeds the native texts, date and init flag. Tests then schedule, fire alarms, and move the
 * activity through its lifecycle.
 */
package com.calvotor.f2fextension;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvotor.sonicCD.SonicCDActivity;
import com.christianwhitehead.rsdk.RetroEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private ActivityController<SonicCDActivity> ctl;
    private SonicCDActivity act;
    private ShadowAlarmManager alarms;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        RetroEngine.reset();
        F2FAndroidJNI.reset();
        set("m_notify_mgr", null);
        set("m_have_set_notify_resource", false);
        set("m_use_notification", true);
        // The manager's statics were reset just above, so this launch starts with no manager and
        // no saved resources.
        ctl = Robolectric.buildActivity(SonicCDActivity.class, new Intent()).setup();
        act = ctl.get();
        alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
        nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first fired alarm posts the text under "0:6" and the second the text under "1:6".
        F2FAndroidJNI.notifyParams.put("0:6", "first");
        F2FAndroidJNI.notifyParams.put("1:6", "second");
        F2FAndroidJNI.initParam = true;
        F2FAndroidJNI.date = new int[] {2030, 2, 3, 4, 5, 6};
    }

    private static void set(String name, Object value) throws Exception {
        Field f = Android_Notification.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Saves both ages read by the scheduling age check.
     */
    private void ages(int coppa, int user) {
        act.getSharedPreferences(UserValue.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("F2F_SAVE_COPPA_AGE", coppa).putInt("F2F_SAVE_USER_AGE", user).commit();
    }

    /**
     * Gives -1 when no counter has been saved.
     */
    private int counter() {
        return act.getSharedPreferences(act.getString(R.string.share_preference_file), Context.MODE_PRIVATE)
                .getInt(act.getString(R.string.save_notification), -1);
    }

    /**
     * Saves the notification resources and then sets the alarm, in the same order for every test.
     */
    private void schedule() {
        Android_Notification.getNotifyMgr().setNotifyResourceToSave(act);
        Android_Notification.getNotifyMgr().setAlarm(act);
    }

    /**
     * Fires the next alarm and runs the looper so the post lands; exactly one notification is
     * expected, so a second alarm replaces the first instead of adding to it.
     */
    private Notification fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void alarmPostsTheCounterSlotAndResumeResets() {
        ages(13, 18);
        // A count of 2 limits the run to two alarms.
        act.setNotificationParam("Title", 2);
        schedule();
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar due = Calendar.getInstance();
        // The native month element 2 matches Calendar month index 1, since Calendar months count
        // from zero; times are then compared in whole seconds.
        due.set(2030, 1, 3, 4, 5, 6);
        assertEquals(due.getTimeInMillis() / 1000, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

        Notification n = fire();
        assertEquals("Title", shadowOf(n).getContentTitle());
        assertEquals("first", shadowOf(n).getContentText());
        assertEquals(1, counter());
        // One alarm remains after the first fire; after the second, with the count of 2 reached,
        // none remain.
        assertEquals(1, alarms.getScheduledAlarms().size());

        assertEquals("second", shadowOf(fire()).getContentText());
        assertEquals(2, counter());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Resuming clears shown notifications and resets the saved counter to 0.
        ctl.pause().resume();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(0, counter());
    }

    @Test
    public void nothingScheduledUnderAgeOrWithoutKnownAge() {
        act.setNotificationParam("Title", 2);
        ages(13, 18);
        // Without the second text nothing is scheduled, even though the ages pass.
        F2FAndroidJNI.notifyParams.remove("1:6");
        schedule();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        F2FAndroidJNI.notifyParams.put("1:6", "second");
        // A user age of 12 under a coppa age of 13 blocks scheduling.
        ages(13, 12);
        schedule();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ages(13, 13);
        // Even with equal ages, pausing and stopping the activity schedules nothing here.
        ctl.pause().stop();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
