/*
 * Gathers helpers that Unity calls on one shared instance after init stores a Context. They report
 * the app version, country and Wi-Fi state, and they start intents that open settings, store
 * pages, videos, web pages or other apps. setLocalPush parses a JSON push configuration, stores it
 * through SharedPrefab when its key changes, and hands scheduling to LocalPushManager.
 * cancelSchedule removes the alarm LocalPushManager set. Two isAppRunning variants inspect running
 * processes, and the instance variant blocks on an AsyncTask.
 */
package com.elritix.plugin;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.elritix.plugin.Activity.VideoPlayActivity;
import com.elritix.plugin.Activity.WebViewActivity;
import com.elritix.plugin.Service.LocalPushBroadCast;
import com.elritix.plugin.Service.SharedPrefab;

import java.util.List;

import org.json.JSONObject;

public class Util {
    private static Util sharedInstance;

    private final String TAG = Util.class.getSimpleName();

    /**
     * Set only by init. Every instance method that uses it, except getVersion, reads it without a
     * null check, so init has to come first.
     */
    private Context context;

    public static Util getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Util();
        }
        return sharedInstance;
    }

    public void init(Context context) {
        this.context = context;

        Log.d(TAG, ">>> Util Init Context : " + (this.context == null ? " IS NULL" : "IS NOT NULL"));
    }

    /**
     * Returns 0 both before init and when the package lookup fails, so 0 means the version is
     * unknown.
     */
    public int getVersion() {
        if (context == null) return 0;
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.d(TAG, "getVersionInfo :" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getVersionInfo NameNotFoundException :" + e.getMessage());
        }
        return versionCode;
    }

    public String getCountry() {
        // Gives the country code of the configured locale, or an empty string when the locale has
        // none.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Checks only the Wi-Fi network; a null info, as on a device without Wi-Fi, counts as not
     * connected.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWiFi = wifiInfo != null && wifiInfo.isConnected();

        if (isWiFi) {
            return true;
        } else {
            return false;
        }
    }

    public void openSetting() {
        Intent intent = new Intent(android.provider.Settings
                .ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the activity start from a context that is not an Activity, such as the one
        // init may receive.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showCompanyPage() {
        String appURL = "http://play.google.com/store/apps/dev?id=0000000000000000000";
        // Opens the developer page in whatever app handles the view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showAppPage(String packageName) {
        // packageName is appended without encoding, so the id goes into the query exactly as
        // given.
        String appURL = "http://play.google.com/store/apps/details?id=" + packageName;
        Log.d(TAG, "showAppPage URL :" + appURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Tries the YouTube app first by pinning its package. If it is not installed,
     * ActivityNotFoundException triggers a plain view intent that any app may handle.
     */
    public void showYoutube(String url) {
        Intent playApp = new Intent(Intent.ACTION_VIEW);
        playApp.setPackage("com.google.android.youtube");
        playApp.setData(Uri.parse(url));

        try {
            context.startActivity(playApp);
        } catch (ActivityNotFoundException ex1) {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(viewIntent);
        }
    }

    /**
     * Hands the url to an external viewer, unlike openWebView, which shows it inside
     * WebViewActivity.
     */
    public void openWebAppView(String url) {
        Log.d(TAG, "openWebAppView :" + url);
        Intent intent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void moreApp(String moreAppId) {
        if (moreAppId.isEmpty()) {
            Log.d(TAG, "moreAppId is empty");
            return;
        }

        PackageManager pm = context.getPackageManager();
        Intent launchIntent = null;

        try {
            // Throws NameNotFoundException when the app is not installed.
            pm.getApplicationInfo(moreAppId, PackageManager.GET_META_DATA);
            launchIntent = pm.getLaunchIntentForPackage(moreAppId);
            context.startActivity(launchIntent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + moreAppId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    }

    public void openWebView(String webUrl) {
        if (webUrl.isEmpty()) {
            Log.e(TAG, "ERROR : Web Url is empty");
            return;
        }

        // The url travels under INTENT_KEY.URL, the key WebViewActivity has to read.
        context.startActivity(new Intent(context, WebViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra(Constants.INTENT_KEY.URL, webUrl));

    }

    /**
     * Missing or null JSON fields fall back to empty strings, one month of duration and a
     * three-day renew time. The isTest field sets the global test flag for every later schedule.
     */
    public void setLocalPush(String receiveMsg) {

        try {

            Log.d(TAG, ">>>>> Json Msg : " + receiveMsg);
            JSONObject jObject = new JSONObject(receiveMsg);
            String key = jObject.isNull("key") ? "" : jObject.getString("key");
            String title = jObject.isNull("title") ? "" : jObject.getString("title");
            String contents = jObject.isNull("contents") ? "" : jObject.getString("contents");
            // For example, a message without duration stores an expiry of now +
            // DURATION_ONE_MONTH.
            float duration = jObject.isNull("duration") ? Constants.DURATION_ONE_MONTH : (float) jObject.getDouble("duration");
            float renewTime = jObject.isNull("renewTime") ? Constants.RENEW_THREE_DAY : (float) jObject.getDouble("renewTime");
            Constants.IS_TEST = !jObject.isNull("isTest") && jObject.getBoolean("isTest");

            // Test mode overrides any given duration: 24 × 60 × 60 × 1000 = 86,400,000 ms.
            if (Constants.IS_TEST)
                duration = 1f * 60f * 60f * 24f * 1000f; // 하루.

            SharedPrefab prefab = new SharedPrefab(context);

            // When the key matches the saved one, the saved expiry is kept, so resending a message
            // does not extend it. A new key replaces all five values, and duration becomes an
            // absolute time.
            if (!prefab.getPushKey().equals(key)) {
                // preference setting.
                prefab.setLocalPushData(key, title, contents, duration + System.currentTimeMillis(), renewTime);
            }

            // Always uses id 0, so cancelSchedule must be called with 0 to stop this push.
            LocalPushManager.getInstance().scheduleNotification(context, 0);
        } catch (Exception e) {
            // Parse and scheduling errors are only printed; steps after the failing one do not
            // run.
            e.printStackTrace();
        }

    }

    public void showIntroVideo() {
        context.startActivity(new Intent(context,
                VideoPlayActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Returns true when any listed running process is named exactly packageName; a null process
     * list counts as not running.
     */
    public static boolean isAppRunning(final Context context, final String packageName) {

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Runs ForegroundCheckTask and waits on get(), so the caller blocks until the check ends. Any
     * exception, including interruption, yields false.
     */
    public boolean isAppRunning(Context context) {
        Log.d(TAG, ">>>>> Get Package Name :: " + context.getPackageName());
        boolean isOnForeGround = false;
        try {
            isOnForeGround = new ForegroundCheckTask().execute(context).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOnForeGround;
    }

    /**
     * Performs the foreground check in doInBackground on a worker thread and returns it as the
     * task result.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            // Uses the application context's package name, so the check covers this app whichever
            // context was passed.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Both foreground importance and the exact package name must match; a background
                // process of this app gives false.
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Rebuilds the broadcast PendingIntent with the same class and request code as setPushData.
     * Extras play no part in PendingIntent matching, so this intent without them still matches the
     * scheduled alarm.
     */
    public void cancelSchedule(Context context, int id) {
        Intent intent = new Intent(context, LocalPushBroadCast.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(sender);
    }

}
