/*
 * Schedules a repeating local notification from push settings stored through SharedPrefab.
 * scheduleNotification always cancels the alarm for the id. It stops there when the stored expiry
 * has passed or the stored key is "0"; otherwise setPushData builds the channel and the
 * Notification and sets an AlarmManager alarm that delivers them to LocalPushBroadCast.
 * Util.setLocalPush writes the settings and calls scheduleNotification. Util.cancelSchedule builds
 * a matching broadcast PendingIntent, with the same class and request code, so it can stop the
 * alarm.
 */
package com.elritix.plugin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elritix.plugin.Service.LocalPushBroadCast;
import com.elritix.plugin.Service.SharedPrefab;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocalPushManager {

    private final String TAG = LocalPushManager.class.getSimpleName();

    private static LocalPushManager sharedInstance;

    public static LocalPushManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LocalPushManager();
        }
        return sharedInstance;
    }


    /**
     * Cancelling before rescheduling leaves at most one alarm per id however often this runs.
     * push_duration is an absolute epoch-millisecond time, because setLocalPush stores duration
     * plus the current time.
     */
    public void scheduleNotification(Context context, int id) {

        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }


        SharedPrefab prefab = new SharedPrefab(context);

        float push_duration = prefab.getLocalPushDuration();

        // For example, an expiry one second in the past, or a key of "0", cancels the alarm and
        // returns without making a new one.
        if (System.currentTimeMillis() > push_duration || prefab.getPushKey().equals("0")) {
            Util.getInstance().cancelSchedule(context, id);
            return;
        }


        Util.getInstance().cancelSchedule(context, id);


        setPushData(context, id);
    }


    /**
     * Turns today's date into a yyyyMMdd integer, so any later day compares greater than a stored
     * earlier day. It returns true at most once per calendar day, storing the new date as it does.
     */
    private boolean isLaunchingFirstTime(Context context) {
        Date appSetupTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dateStr = sdf.format(appSetupTime);
        int appStartLogInt = Integer.parseInt(dateStr);
        int read = new SharedPrefab(context).getAppLaunchDate();

        if (appStartLogInt > read) {
            new SharedPrefab(context).setAppLaunchDate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * renewTime from SharedPrefab serves as both the delay before the first alarm and the repeat
     * interval.
     */
    private void setPushData(Context context, int id) {

        float renewTime = new SharedPrefab(context).getLocalPushRenewTime();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // IMPORTANCE_HIGH => heads-up notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; creating one again with the same id does not add a
            // second channel, so this can run on every schedule.
            NotificationChannel channel = new NotificationChannel(Constants.PUSH_DATA.CHANNEL_LOCAL_ID, Constants.PUSH_DATA.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(Constants.PUSH_DATA.CHANNEL_DESCRIPTION);
            channel.enableLights(true);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }


        // A tap opens the app's launch activity. Request code DEFAULT_CHANNEL with
        // FLAG_UPDATE_CURRENT makes every schedule reuse one PendingIntent and refresh it.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                Constants.PUSH_DATA.DEFAULT_CHANNEL,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Finds a drawable named push_icon by name at run time, so the host app has to ship a
        // resource with that name.
        int icon = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.PUSH_DATA.CHANNEL_LOCAL_ID)
                .setContentTitle(new SharedPrefab(context).getLocalPushTitle()) // title for notification
                .setContentText(new SharedPrefab(context).getLocalPushContents())// message for notification
                .setAutoCancel(true) // clear notification after click
                .setContentIntent(pendingIntent)
                .setSmallIcon(icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        // Built now and carried as a Parcelable extra, so title and text are fixed when the alarm
        // is set. Later changes in SharedPrefab show only after scheduleNotification runs again.
        Notification notification = builder.build();
        Intent notificationIntent = new Intent(context, LocalPushBroadCast.class);
        notificationIntent.putExtra(Constants.PUSH_DATA.CHANNEL_LOCAL_ID, id);
        notificationIntent.putExtra(Constants.PUSH_DATA.NOTIFICATION_LOCAL, notification);

        // Request code id with FLAG_CANCEL_CURRENT replaces any earlier broadcast intent for this
        // id, matching the one Util.cancelSchedule builds.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Inexact repeating: the system may shift the delivery time.
        if (Constants.IS_TEST) {
            // The first trigger is the absolute time 10,000 ms after the epoch, which is already
            // past, so the alarm fires as soon as the system allows and then repeats about every
            // 10 s.
            alarmManager.setInexactRepeating(AlarmManager.RTC, (long) Constants.INTERVAL_TEST_TIME, (long) Constants.INTERVAL_TEST_TIME, broadcast);
        } else {
            // For example, a renewTime of RENEW_THREE_DAY first fires about three days from now
            // and then roughly every three days. RTC alarms do not wake the device.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (long) renewTime, (long) renewTime, broadcast);
        }
    }


}
