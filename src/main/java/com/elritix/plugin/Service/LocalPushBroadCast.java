/*
 * Handles a scheduled broadcast by posting the prebuilt Notification carried in its extras, but
 * only while Util reports the app as not running. Before posting it reads the stored push settings
 * through SharedPrefab and may cancel the schedule instead.
 */
package com.elritix.plugin.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elritix.plugin.Constants;
import com.elritix.plugin.Util;

public class LocalPushBroadCast extends BroadcastReceiver {

    private static final String TAG = LocalPushBroadCast.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isRunning = Util.getInstance().isAppRunning(context);
        if (!isRunning) {

            Log.d(TAG, ">>>>> Awake Push");

            SharedPrefab sharedPrefab = new SharedPrefab(context);
            float duration = sharedPrefab.getLocalPushDuration();

            Log.d(TAG, ">>>> System Milliseconds :: " + System.currentTimeMillis());
            Log.d(TAG, ">>>> duration :: " + Float.toString(duration));

            // The stored duration is compared with the current epoch milliseconds, so it serves as
            // an end time. Once it passes, or when the push key is "0", which is also the default
            // when nothing was stored, schedule 0 is cancelled and nothing is posted.
            if (System.currentTimeMillis() > duration || sharedPrefab.getPushKey().equals("0")) {
                Util.getInstance().cancelSchedule(context, 0);
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification arrives ready-built, so this class does no building.
            Notification notification = intent.getParcelableExtra(Constants.PUSH_DATA.NOTIFICATION_LOCAL);
            // The notification id comes from the CHANNEL_LOCAL_ID extra and defaults to 0, so pushes
            // without it replace one another.
            notificationManager.notify(intent.getIntExtra(Constants.PUSH_DATA.CHANNEL_LOCAL_ID, 0), notification);
        }
        else {
            Log.d(TAG, ">>>>> App is Running");
        }
    }
}
