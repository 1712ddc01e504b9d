package com.calvotor.f2fextension;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Keeps a fixed list of notification slots in shared preferences and shows them one at a time. A
 * saved counter picks the slot: setAlarm schedules the slot at the counter, and onAlarm shows that
 * slot and moves the counter on by one.
 */
public class Android_Notification
{
    private static final String APP_NAME = "J_F2F_APP_NAME";
    private static final String NUMBER_NOTIFY = "J_F2F_NUMBER_NOTIFY";

    /**
     * Prefix for per-slot keys. For slot 2, "F2F_NOTIFY_PAD_2" holds the display time in epoch
     * milliseconds and "F2F_NOTIFY_PAD_STR_2" holds the text.
     */
    private static String PAD = "F2F_NOTIFY_PAD_";
    private static String TAG = "Android_Notification";
    private static boolean m_use_notification = true;
    private String m_app_name = "";
    private int m_number_notify = 0;
    /**
     * Static, so the slot resources are saved at most once per process. A new process copies them
     * again.
     */
    private static boolean m_have_set_notify_resource = false;


    // GET NOTIFY INSTANCE MANAGER
    static Android_Notification m_notify_mgr;

//////////////////////////////////////// GET AND SET NOTIFY MANAGER ///////////////////////////////////////////////////////////
    //////////////////////////////////////// GET AND SET NOTIFY MANAGER ///////////////////////////////////////////////////////////
    /*****************************************************************************************
     * @desc    :   create the notification manager
     * @param		none
     ****************************************************************************************/
    public Android_Notification()
    {
        Log.d(TAG,"Android_Notification");
    }

    /*****************************************************************************************
     * @desc    :   get the instance of notification manager
     * @param		none
     * @return      return the notification manager
     ****************************************************************************************/
    public static Android_Notification getNotifyMgr()
    {
        // Created lazily on the first call; every later caller gets this same instance.
        if (m_notify_mgr == null)
            m_notify_mgr = new Android_Notification();
        return m_notify_mgr;
    }
    //////////////////////////////////////// GET AND SET NOTIFY MANAGER ///////////////////////////////////////////////////////////
    //////////////////////////////////////// GET AND SET NOTIFY MANAGER ///////////////////////////////////////////////////////////


    public static Boolean useNotify() {
        return m_use_notification;
    }

    /**
     * use must not be null, because unboxing it into the primitive flag throws.
     */
    public static void setUseNotify(Boolean use) {
        m_use_notification = use;
    }

//////////////////////////////////////// SET PARAMS TO NOTIFY ///////////////////////////////////////////////////////////
    //////////////////////////////////////// SET PARAMS TO NOTIFY ///////////////////////////////////////////////////////////
    /*****************************************************************************************
     * @desc    :   set name of app
     * @param		name : name of app
     * @return      void
     ****************************************************************************************/
    protected void setAppName(Context cxt, String name) {
        // Also persisted because getAppName falls back to the saved value when the field is empty,
        // as it is in a fresh process started by the alarm.
        m_app_name = name;

        //save to share preference to maintain data
        SharedPreferences.Editor editor = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE).edit();
        editor.putString(APP_NAME, m_app_name);
        editor.apply();
    }

    /*****************************************************************************************
     * @desc    :   set the number of notification
     * @param		number : number of notification display
     * @return      void
     ****************************************************************************************/
    protected void setNumberNotify(Context cxt, int number) {
        // A value of 0 here reads as "not loaded" in getNumberNotify, which then goes back to the
        // saved value.
        m_number_notify = number;

        //save to share preference to maintain data
        SharedPreferences.Editor editor = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE).edit();
        editor.putInt(NUMBER_NOTIFY, m_number_notify);
        editor.apply();
    }

    /**
     * Only the counter goes back to slot 0. Saved texts and times are kept, so the same schedule
     * replays.
     */
    protected void ResetNotify(Context cxt)
    {
        setNotifyCounterToSave(cxt,0);
    }
    //////////////////////////////////////// SET PARAMS TO NOTIFY ///////////////////////////////////////////////////////////
    //////////////////////////////////////// SET PARAMS TO NOTIFY ///////////////////////////////////////////////////////////

    //////////////////////////////////////// GET AND SET COUNTER TO SHARE PREFERENCE  ///////////////////////////////////////////////////////////
    //////////////////////////////////////// GET AND SET COUNTER TO SHARE PREFERENCE  ///////////////////////////////////////////////////////////
    private int getNotifyCounterFromSave(Context cxt) {
        // With no context the counter reads as 0, so slot 0 is used.
        if (cxt == null)
            return 0;

        SharedPreferences sharedPref = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        // Unlike the other keys, the counter key comes from a string resource.
        return sharedPref.getInt(cxt.getString(R.string.save_notification), 0);
    }

    private void setNotifyCounterToSave(Context cxt, int number) {
        if (cxt == null)
            return;

        SharedPreferences.Editor editor = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE).edit();
        editor.putInt(cxt.getString(R.string.save_notification), number);
        editor.apply();
    }

    private String getNotifyDisplayStringFromSave(Context cxt, int notify_count) {
        if (cxt == null)
            return "";

        SharedPreferences sharedPref = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        // A slot that was never saved gives an empty string.
        return sharedPref.getString(PAD + "STR_" + Integer.toString(notify_count),"");
    }

    private long getNotifyDisplayTimeFromSave(Context cxt, int notify_count) {
        if (cxt == null)
            return 0;

        SharedPreferences sharedPref = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        // A slot that was never saved gives 0, which setAlarm treats as nothing to schedule.
        return sharedPref.getLong(PAD + Integer.toString(notify_count), 0);
    }


    //////////////////////////////////////// GET AND SET COUNTER TO SHARE PREFERENCE  ///////////////////////////////////////////////////////////
    //////////////////////////////////////// GET AND SET COUNTER TO SHARE PREFERENCE  ///////////////////////////////////////////////////////////


    //////////////////////////////////////// GET AND SET DATE TIME OF NOTIFY  ///////////////////////////////////////////////////////////
    //////////////////////////////////////// GET AND SET DATE TIME OF NOTIFY  ///////////////////////////////////////////////////////////
    private Calendar getTimeAndStringDisplayNotify(int param_counter)
    {
        // build the display date from the native date array
        Calendar post_date = Calendar.getInstance();
        // The array must have at least six entries: year, month counted from 1, day, hour, minute
        // and second. Calendar.getInstance uses the device time zone, so they are read as local
        // time.
        int []date = F2FAndroidJNI.GetArrayDate();

        post_date.set(Calendar.YEAR , date[0]);
        // Calendar months count from 0, so month 3 becomes 2.
        post_date.set(Calendar.MONTH , (date[1] - 1));
        post_date.set(Calendar.DAY_OF_MONTH , date[2]   );
        post_date.set(Calendar.HOUR_OF_DAY , date[3] );
        post_date.set(Calendar.MINUTE , date[4]);
        post_date.set(Calendar.SECOND , date[5]);

        Log.d(TAG, "Time correct is : "
                + date[0] + "-" +  date[1] + "-" +  date[2] + " " + date[3] + "-" + date[4] + "-" + date[5]);
        return  post_date;
    }

    private String getAppName(Context cxt)
    {
        // A null or empty name is reloaded from preferences. If the saved name is also empty, the
        // reload happens on every call.
        if ((m_app_name == null) ||
                (m_app_name != null && m_app_name.isEmpty()))
        {
            SharedPreferences sharedPref = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
            m_app_name = sharedPref.getString(APP_NAME, "");
        }

        return m_app_name;
    }

    private int getNumberNotify(Context cxt)
    {
        // 0 means not yet loaded. If nothing was ever saved, 7 slots are assumed.
        if (m_number_notify == 0)
        {
            SharedPreferences sharedPref = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
            m_number_notify = sharedPref.getInt(NUMBER_NOTIFY, 7);
        }

        return m_number_notify;
    }
    
    //////////////////////////////////////// GET AND SET DATE TIME OF NOTIFY  ///////////////////////////////////////////////////////////
    //////////////////////////////////////// GET AND SET DATE TIME OF NOTIFY  ///////////////////////////////////////////////////////////



    //////////////////////////////////////// SET NOTIFY MANAGER ///////////////////////////////////////////////////////////
    //////////////////////////////////////// SET NOTIFY MANAGER ///////////////////////////////////////////////////////////

    /*****************************************************************************************
     * @desc    : init the notification information from c++ and save it to SharePreference
     * @param		cxt : context
     * @return        void
     ****************************************************************************************/
    public void setNotifyResourceToSave(Context cxt)
    {
        // Any early return leaves m_have_set_notify_resource false, so a later call tries again.
        if(cxt == null)
            return;

        //Init Activity must have been run
        if(!Android_F2F.IsInitActivity())
        {
            return;
        }
        if (m_have_set_notify_resource)
            return;

        //params resource must be setup
        if (!F2FAndroidJNI.isInitParam())
            return;

        //save to share preference to maintain data
        SharedPreferences.Editor editor = cxt.getSharedPreferences(cxt.getString(R.string.share_preference_file), Context.MODE_PRIVATE).edit();

        // get all notify text and save to share preference
        int num_notify = getNumberNotify(cxt);
        for (int i = 0; i < num_notify; i++)
        {
            // An empty text stops at once, before apply(). The edits made so far are dropped and
            // the flag stays false.
            String value = F2FAndroidJNI.getNotifyParam(i, 6);
            if (value.isEmpty())
                return;

            editor.putString(PAD + "STR_" + Integer.toString(i), value);
            // Each slot stores the native date converted to epoch milliseconds. This is the value
            // setAlarm hands to AlarmManager.
            editor.putLong(PAD + Integer.toString(i), getTimeAndStringDisplayNotify(i).getTimeInMillis());
        }
        editor.apply();
        // Set only after a full pass has been applied.
        m_have_set_notify_resource = true;
    }

    /*****************************************************************************************
     * @desc    :   Set Alarm for display notify
     * @param		cxt : context
     * @return      void
     ****************************************************************************************/
    public void setAlarm(Context cxt) {
        if (cxt ==null)
            return;

        //Check to see if the user is below the minimum age for doing notifications (Korea only??)
        //if not enough age then dont proceed to build notification and set alarm
        if(!Android_Age.DEVICE_isEnoughAge(cxt))
        {
            return;
        }

        //option to turn off notification system from java code in case in the future we may want to use it
        if (!m_use_notification)
            return;

        // Once the counter reaches the slot count (for example 7 of 7), every slot has been shown
        // and no alarm is set.
        int current_notify_number = getNotifyCounterFromSave(cxt);
        if (current_notify_number >= getNumberNotify(cxt))
        {
            return ;
        }
        long time_display = getNotifyDisplayTimeFromSave(cxt, current_notify_number);
        if (time_display <= 0)
            return;

        //build time
        AlarmManager alarmMgr = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(cxt, Android_AlarmReceiver.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction("android.media.action.DISPLAY_NOTIFICATION");

        // The request code and the intent are fixed, so every call yields the same PendingIntent.
        // AlarmManager.set then replaces any earlier alarm for it, so at most one is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt , 101, intent , PendingIntent.FLAG_UPDATE_CURRENT);
        // Used only for the log line.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss");
        String time = formatter.format(time_display);
        Log.d(TAG, "Time Actual is : "
                        + time);
        // RTC_WAKEUP takes wall-clock epoch time and wakes the device. A time already in the past
        // fires right away.
        alarmMgr.set(AlarmManager.RTC_WAKEUP ,time_display,pendingIntent);
    }
    
    /*****************************************************************************************
     * @desc    :   receive alarm and build notify
     * @param		params : cxt : context
     * @return      void
     ****************************************************************************************/
    public void onAlarm(Context cxt)
    {
        Log.d(TAG, "onReceive Alarm Receiver : ");
        //check arguments
        if(cxt == null)
            return;

        Android_Age.setContext(cxt);
        //Check to see if the user is below the minimum age for doing notifications (Korea only??)
        //if not enough age then dont proceed to build notification and set alarm
        if(Android_Age.DEVICE_isEnoughAge(cxt) == false)
        {
            Log.d(TAG, "user not enough age so dont trigger notification");
            return;
        }

        //option to turn off notification system from java code in case in the future we may want to use it
        if (!m_use_notification)
            return;

        // Unlike setAlarm, this does not check the counter against the slot count. Past the last
        // slot the text is empty.
        int current_notify_number = getNotifyCounterFromSave(cxt);
        Log.d(TAG, "onReceive Alarm Receiver : " + current_notify_number );

        String text = getNotifyDisplayStringFromSave(cxt, current_notify_number);
        Log.d(TAG, "onReceive TEXT : " + text );

        // The counter moves on before the notification is built, so an early return below still
        // uses up this slot.
        current_notify_number ++;
        setNotifyCounterToSave(cxt, current_notify_number);


        //clear old notification
        NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, so only the new one stays visible.
        nm.cancelAll();

        //tapping the notification opens the SonicCDActivity
        Intent resultIntent=  new Intent();
        Class<?> cls = null;
        try {
            // The activity is looked up by name at run time. If it is not found, nothing is shown,
            // but the counter has already moved on.
            cls = Class.forName("com.calvotor.sonicCD.SonicCDActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(cls == null)
            return;

        resultIntent.setClass(cxt,cls);



        // If the activity is already on top, the tap reuses it instead of stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //use the current time as request code so each notify gets its own pending intent
        PendingIntent resultPending = PendingIntent.getActivity(cxt,(int) System.currentTimeMillis() ,resultIntent,0);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        String app_name = getAppName(cxt);
        bigStyle.setBigContentTitle(app_name).bigText(text);

        Bitmap icon = BitmapFactory.decodeResource( cxt.getResources() , R.mipmap.ic_launcher);
        NotificationCompat.Builder m_builder = new NotificationCompat.Builder(cxt)
                .setSmallIcon(R.drawable.icon_sega)
                .setContentTitle(app_name)
                .setLargeIcon(icon)
                .setTicker(text)
                .setContentText(text);

        m_builder.setStyle(bigStyle);
        m_builder.setContentIntent(resultPending);

        NotificationManager mNotificationManager = (NotificationManager ) cxt.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification needs a channel. Creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android O (26)
            NotificationChannel notificationChannel = new NotificationChannel("YOUR_CHANNEL_ID", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            m_builder.setChannelId("YOUR_CHANNEL_ID");
        }

        // A fixed id means a later notify replaces the earlier notification instead of adding one.
        final int NOTIFICATION_ID = 10;

        mNotificationManager.notify(NOTIFICATION_ID,  m_builder.build());
    }
    //////////////////////////////////////// DISPLAY NOTIFY MANAGER ///////////////////////////////////////////////////////////
    //////////////////////////////////////// DISPLAY NOTIFY MANAGER ///////////////////////////////////////////////////////////
}
