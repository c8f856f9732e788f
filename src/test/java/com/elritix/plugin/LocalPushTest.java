/*
 * Checks the local push path: setLocalPush parses a JSON push, saves it through SharedPrefab and
 * sets a repeating alarm. The alarm's broadcast posts a notification only while the app is in the
 * background and the push has not expired. Alarms are fired by sending their PendingIntent
 * directly, and idle() lets the receiver run.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.elritix.plugin.Service.SharedPrefab;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalPushTest extends PluginTestBase {
    /**
     * duration is one day and renewTime one minute, both in milliseconds.
     */
    private static final String PUSH = "{\"key\":\"event1\",\"title\":\"Patrol time\",\"contents\":\"Come back\","
            + "\"duration\":86400000,\"renewTime\":60000}";

    @Test
    public void setLocalPushSetsAnAlarmWhoseBroadcastPostsTheNotificationInTheBackground() throws Exception {
        // Taken before the call so the trigger time can be bounded from both sides.
        long before = System.currentTimeMillis();
        Util.getInstance().setLocalPush(PUSH);

        SharedPrefab prefab = new SharedPrefab(activity);
        assertEquals("Patrol time", prefab.getLocalPushTitle());
        assertEquals("Come back", prefab.getLocalPushContents());
        assertEquals(60000f, prefab.getLocalPushRenewTime(), 0f);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The first trigger comes renewTime after the call, so it lies between before + 60000 and
        // now + 60000.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        // The alarm repeats every renewTime.
        assertEquals(60000, alarm.interval);

        // Without this the app still counts as in front, and the broadcast posts nothing.
        putAppInBackground();
        alarm.operation.send();
        idle();

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Patrol time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.push_icon, notification.getSmallIcon().getResId());

        prefab.setAppLaunchDate();
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())), prefab.getAppLaunchDate());
    }

    @Test
    public void theBroadcastPostsNothingWhileTheAppIsInTheForeground() throws Exception {
        Util.getInstance().setLocalPush(PUSH);

        // startGame left the activity resumed, so the app counts as in the foreground here.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();

        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void keyZeroOrAPastDurationCancelsTheAlarm() throws Exception {
        // Key "0" sets no alarm.
        Util.getInstance().setLocalPush("{\"key\":\"0\",\"title\":\"t\",\"contents\":\"c\"}");
        assertNull(alarms().peekNextScheduledAlarm());

        // A negative duration puts the end a day in the past, so no alarm is set.
        Util.getInstance().setLocalPush("{\"key\":\"old\",\"title\":\"t\",\"contents\":\"c\",\"duration\":-86400000}");
        assertNull(alarms().peekNextScheduledAlarm());

        // Expired after the alarm was set: the broadcast cancels it instead of notifying.
        Util.getInstance().setLocalPush(PUSH);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The time is passed as a float. Between 2^40 and 2^41 its 24-bit mantissa rounds
        // milliseconds to steps of 131072 ms, about two minutes, which the one-day margin easily
        // covers.
        new SharedPrefab(activity).setLocalPushData("event1", "t", "c", System.currentTimeMillis() - 86400000f, 60000f);
        putAppInBackground();
        alarm.operation.send();
        idle();

        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aSecondPushWithTheSameKeyKeepsTheFirstData() {
        Util.getInstance().setLocalPush(PUSH);
        // The same key "event1" is sent again, yet the stored title stays the first one.
        Util.getInstance().setLocalPush(PUSH.replace("Patrol time", "Other title"));

        assertEquals("Patrol time", new SharedPrefab(activity).getLocalPushTitle());
    }
}
