/*
 * Walks the plugin's public calls in the order a Unity game might make them, on the activity from
 * PluginTestBase, and prints each call's visible result followed by the Unity messages it caused.
 * Intents are popped with nextStartedActivity right after each call, and activities are built from
 * those intents to look inside. idle() runs queued callbacks before each show, so their messages
 * print under the step that caused them.
 */
package com.elritix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.elritix.plugin.Activity.VideoPlayActivity;
import com.elritix.plugin.Activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

/**
 * The start: does the Unity game's part on its activity, under Robolectric, and prints what each
 * call left behind and every message that the game receives. Run: mvn -q test -Dtest=UnityHostExample
 */
public class UnityHostExample extends PluginTestBase {
    /**
     * Index of the first Unity message not yet printed; show advances it so each step lists only
     * its new messages.
     */
    private int messagesShown;

    @Test
    public void run() throws Exception {
        Util util = Util.getInstance();
        show("1 app info", "version " + util.getVersion() + ", country " + util.getCountry() + ", Wi-Fi " + util.isWifiConnected());

        util.openSetting();
        // Pops the intent that openSetting just started, so each show is paired with its own call.
        show("2 openSetting", nextStartedActivity());
        util.showCompanyPage();
        show("2 showCompanyPage", nextStartedActivity());
        util.showAppPage("com.example.game");
        show("2 showAppPage", nextStartedActivity());
        util.showYoutube("https://youtu.be/intro");
        show("2 showYoutube", nextStartedActivity());
        util.openWebAppView("https://example.com/event");
        show("2 openWebAppView", nextStartedActivity());
        util.moreApp("com.example.missing");
        // No such package is installed, so this prints the store page intent instead of a launch.
        show("2 moreApp (not installed)", nextStartedActivity());

        util.openWebView("https://example.com/notice");
        Intent web = nextStartedActivity();
        // The WebView is looked up in a WebViewActivity built from the started intent, to read the
        // URL it loaded.
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get().findViewById(R.id.web_view);
        show("3 openWebView", web + " loaded " + shadowOf(webView).getLastLoadedUrl());

        util.setLocalPush("{\"key\":\"event1\",\"title\":\"Patrol time\",\"contents\":\"Come back to the station\",\"duration\":86400000,\"renewTime\":60000}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // About 60 s each, since both the first trigger and the interval come from renewTime.
        show("4 setLocalPush", "alarm due in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s, repeating every " + alarm.interval / 1000 + " s");
        // The broadcast only posts while the app is in the background.
        putAppInBackground();
        alarm.operation.send();
        idle();
        Notification notification = notifications().getAllNotifications().get(0);
        show("4 alarm fired in the background", "notification \"" + notification.extras.getString(Notification.EXTRA_TITLE)
                + "\": " + notification.extras.getString(Notification.EXTRA_TEXT));

        // The instance check now reads false, while the static one still finds the package in the
        // process list.
        show("5 isAppRunning", "in the background: " + util.isAppRunning(activity) + ", process listed: " + Util.isAppRunning(activity, activity.getPackageName()));

        util.showIntroVideo();
        Intent intro = nextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intro).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        show("6 showIntroVideo", intro + " plays " + video.getVideoURIString());
        // Calls the completion listener directly, as at the end of playback; the player then
        // finishes.
        video.getOnCompletionListener().onCompletion(null);
        show("6 video completed", "activity finishing: " + player.isFinishing());

        BillingManager billing = BillingManager.getInstance();
        billing.init(activity, "com.elritix.cocobi.littlepolice.full");
        idle();
        // Init success is logged only after idle() delivers the connection and product details.
        show("7 BillingManager.init", "");
        billing.requestPurchase("com.elritix.cocobi.littlepolice.full");
        idle();
        show("8 requestPurchase (the user does not pay)", "");
        // Nothing was bought, so the restore reports an empty history.
        billing.restorePurchase();
        billing.checkPurchaseItemState();
        idle();
        show("9 restorePurchase, checkPurchaseItemState", "");

        AdmobManager admob = AdmobManager.getInstance();
        admob.init(activity, "TEST-DEVICE-1");
        idle();
        show("10 AdmobManager.init(activity, testDeviceId)", "");
        // Second init on the same instance; this one runs the consent flow with test mode on.
        admob.init(activity, true);
        idle();
        show("11 AdmobManager.init(activity, isTest)", "");
        boolean required = admob.isGdprSettingRequired();
        admob.gdprSetting();
        idle();
        List<ShadowLog.LogItem> forms = ShadowLog.getLogsForTag("UserMessagingPlatform");
        // Prints the newest log line under the consent tag, the one left by gdprSetting.
        show("12 isGdprSettingRequired, gdprSetting", "required: " + required + ", " + forms.get(forms.size() - 1).msg);
        admob.addBanner("banner-unit");
        // Both calls are queued and run in order at idle(), so the banner exists before it is
        // shown.
        admob.showBannerView();
        idle();
        // isShown is true only if the banner and all its parents are visible and attached.
        show("13 addBanner, showBannerView", "banner visible: " + admob.bannerAd.isShown());
        admob.loadInterstitial("interstitial-unit");
        idle();
        admob.showInterstitial("interstitial-unit");
        idle();
        show("14 loadInterstitial, showInterstitial", "");
        // No density qualifier here, so the numbers follow Robolectric's default screen, unlike
        // the xxhdpi case in AdmobManagerTest.
        show("15 pxToDp(300), dpToPx(50)", admob.pxToDp(300) + " dp, " + admob.dpToPx(50) + " px");
    }

    private void show(String call, Object result) {
        // Intents print in their URI form; an empty result prints the call name alone.
        String text = result instanceof Intent ? ((Intent) result).toUri(0) : result.toString();
        System.out.println("== " + call + (text.isEmpty() ? "" : ": " + text));
        List<String> messages = unityMessages();
        for (; messagesShown < messages.size(); messagesShown++) {
            System.out.println("   Unity <- " + messages.get(messagesShown));
        }
    }
}
