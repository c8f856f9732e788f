/*
 * Base for the plugin's Robolectric tests. Before each test it clears the plugin singletons, takes
 * UnityPlayerActivity through create, start and resume, fixes ANDROID_ID and initialises Util with
 * the activity. The helpers then read shadowed services and logs: idle() runs queued main-looper
 * work, unityMessages() lists in order what was logged under UnityPlayer.TAG, and
 * putAppInBackground() changes the process list that foreground checks read.
 */
package com.elritix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the game's activity as a phone would, in a fresh process, and reads what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    /**
     * Set afresh by startGame before every test.
     */
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        // The plugin's singletons live as long as the process: each test starts with none.
        for (Class<?> singleton : new Class<?>[]{Util.class, LocalPushManager.class, BillingManager.class, AdmobManager.class}) {
            // Each listed class must keep a static field named sharedInstance, or getDeclaredField
            // throws NoSuchFieldException and every test fails in setup.
            Field instance = singleton.getDeclaredField("sharedInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // A fixed ANDROID_ID keeps anything derived from it, such as the hashed test device id,
        // the same on every run.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e7b3d4c60");
        Util.getInstance().init(activity);
    }

    protected static void idle() {
        // Callbacks posted by the ad, billing and push code run only here, not at the moment they
        // are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected Intent nextStartedActivity() {
        // Each call takes the next started intent off the queue and returns null once none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** As a phone has it while the user is in another app. */
    protected void putAppInBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        // CACHED importance makes the process look not in the foreground while it is still listed.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the whole process list with this single entry.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }
}
