package com.calvotor.f2fextension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local-notification alarm that Android_Notification.setAlarm sets: shows the due
 * notification and sets the alarm for the next one.
 */
public class Android_AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Android_Notification.getNotifyMgr().onAlarm(context);
        Android_Notification.getNotifyMgr().setAlarm(context);
    }
}
