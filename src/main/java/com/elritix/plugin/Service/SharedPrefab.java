/*
 * Wraps one private SharedPreferences file, named by Constants.SHARED_DATA.KEY, that holds the
 * local push settings and the last app launch day. The constructor loads the file, and the getters
 * and setters then read and write it. Each getter returns its own default when a key is missing,
 * and "" or 0 if the preferences were never loaded.
 */
package com.elritix.plugin.Service;

import android.content.Context;
import android.content.SharedPreferences;

import com.elritix.plugin.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SharedPrefab {

    /**
     * Static, so every instance shares whichever preferences the most recent constructor call
     * loaded.
     */
    private static SharedPreferences _sharedData;

    public SharedPrefab(Context context) {
        _sharedData = context.getSharedPreferences(Constants.SHARED_DATA.KEY, Context.MODE_PRIVATE);
    }

    public void setLocalPushData(String key, String title, String contents, float duration, float renewTime) {

        if (_sharedData != null) {
            SharedPreferences.Editor editor = _sharedData.edit();

            editor.putString(Constants.SHARED_DATA.PUSH_KEY, key);
            editor.putString(Constants.SHARED_DATA.PUSH_TITLE, title);
            editor.putString(Constants.SHARED_DATA.PUSH_CONTENTS, contents);
            editor.putFloat(Constants.SHARED_DATA.PUSH_DURATION, duration);
            editor.putFloat(Constants.SHARED_DATA.PUSH_RENEW_TIME, renewTime);

            // apply() writes to disk in the background, while reads in the same process see the
            // new values at once.
            editor.apply();
        }
    }

    public String getPushKey() {

        // The "0" default matches the check in LocalPushBroadCast, so with no stored key no
        // notification is posted.
        return (_sharedData != null) ? _sharedData.getString(Constants.SHARED_DATA.PUSH_KEY, "0") : "";
    }

    public String getLocalPushTitle() {

        return (_sharedData != null) ? _sharedData.getString(Constants.SHARED_DATA.PUSH_TITLE, "") : "";
    }

    public String getLocalPushContents() {

        return (_sharedData != null) ? _sharedData.getString(Constants.SHARED_DATA.PUSH_CONTENTS, "") : "";
    }

    public float getLocalPushDuration() {

        // Without a stored value this falls back to the one-month constant, which the receiver
        // uses as its cutoff.
        return (_sharedData != null) ? _sharedData.getFloat(Constants.SHARED_DATA.PUSH_DURATION, Constants.DURATION_ONE_MONTH) : 0;
    }

    public float getLocalPushRenewTime() {

        return (_sharedData != null) ? _sharedData.getFloat(Constants.SHARED_DATA.PUSH_RENEW_TIME, Constants.RENEW_THREE_DAY) : 0;
    }


    public void setAppLaunchDate() {

        if (_sharedData != null) {

            Calendar cal = Calendar.getInstance();

            Date date = cal.getTime();

            // Formats the day as yyyyMMdd, so the day is stored as one eight-digit number.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String stringDate = sdf.format(date);

            SharedPreferences.Editor editor = _sharedData.edit();
            // Stored as an int, so comparing two stored days with < or > orders them by date.
            editor.putInt(Constants.SHARED_DATA.APP_START_LOG, Integer.parseInt(stringDate));
            editor.apply();
        }
    }

    public int getAppLaunchDate() {

        // 0 means no launch has been recorded yet.
        return (_sharedData != null) ? _sharedData.getInt(Constants.SHARED_DATA.APP_START_LOG, 0) : 0;
    }
}
