/*
 * Holds shared settings for local push: durations and intervals in milliseconds as floats, a
 * mutable test flag, and string keys for stored push data, the notification channel and intent
 * extras.
 */
package com.elritix.plugin;

public class Constants {

    public static float DURATION_ONE_MONTH = 2.6298E09F; // 1개월
    public static float DURATION_THREE_MONTH = 7.8894E09F; // 3개월
    public static float DURATION_SIX_MONTH = 1.57788E10F; //6개월
    public static float DURATION_ONE_YEAR = 3.15576E10F; //1년
    /**
     * 10 × 1000 = 10,000 ms, used as both the first trigger and the repeat interval in test mode.
     */
    public static float INTERVAL_TEST_TIME = 10f * 1000f;
    /**
     * 86400 s × 3 × 1000 = 259,200,000 ms, the default gap between repeats when a message gives no
     * renewTime.
     */
    public static float RENEW_THREE_DAY = (86400f * 3) * 1000f; // 3일후
    public static float RENEW_SEVEN_DAY = (86400f * 7) * 1000f; // 7일후

    /**
     * Not final: Util.setLocalPush overwrites it from each message's isTest field, and
     * LocalPushManager.setPushData reads it when scheduling.
     */
    public static boolean IS_TEST = false;

    public interface SHARED_DATA {
        String KEY = "shared_notify";
        String PUSH_DURATION = "push_duration";
        String APP_START_LOG = "start_application_time";
        String PUSH_KEY = "push_key";
        String PUSH_CONTENTS = "push_contents";
        String PUSH_TITLE = "push_title";
        String PUSH_RENEW_TIME = "push_renew_time";
    }

    public interface PUSH_DATA {
        String CHANNEL_NAME = "SAMPLE APP ALARM";
        String CHANNEL_DESCRIPTION = "SAMPLE Service Local Push";
        String CHANNEL_LOCAL_ID = "ELRITIX PUSH";
        int DEFAULT_CHANNEL = 0;
        String NOTIFICATION_LOCAL = "notification_data";
    }

    public interface INTENT_KEY {
        String URL = "url_info";
    }
}
