/*
 * Checks Util's device queries and the intents its link methods start. Shadows fake the Wi-Fi
 * state, installed apps, resolvable viewers and the process list, and WebViewActivity is built
 * from a started intent to see the URL it loads. Each started intent is popped with
 * nextStartedActivity, and a null there shows that a call with an empty argument started nothing.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.elritix.plugin.Activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UtilTest extends PluginTestBase {

    @Test
    public void appInfoReadsVersionCountryAndWifi() {
        Util util = Util.getInstance();
        // Version code and country come from the app build and Robolectric's default environment.
        assertEquals(21, util.getVersion());
        assertEquals("US", util.getCountry());

        // Replaces the Wi-Fi NetworkInfo that isWifiConnected reads.
        setWifi(NetworkInfo.State.CONNECTED);
        assertTrue(util.isWifiConnected());
        setWifi(NetworkInfo.State.DISCONNECTED);
        assertFalse(util.isWifiConnected());
    }

    @Test
    public void storeAndLinkPagesStartTheirIntents() {
        Util util = Util.getInstance();
        util.openSetting();
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for the app's own package, through a package: URI.
        assertEquals("package:com.elritix.cocobi.littlepolice", settings.getDataString());

        util.showCompanyPage();
        assertEquals("http://play.google.com/store/apps/dev?id=0000000000000000000", nextStartedActivity().getDataString());

        // showAppPage builds an http Play store URL, unlike the market: URI that moreApp uses
        // below.
        util.showAppPage("com.example.game");
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", nextStartedActivity().getDataString());

        util.showYoutube("https://youtu.be/intro");
        Intent youtube = nextStartedActivity();
        // Without checkActivities, Robolectric starts an intent whether or not anything resolves
        // it, so the YouTube-package intent goes through.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("https://youtu.be/intro", youtube.getDataString());

        util.openWebAppView("https://example.com/event");
        Intent web = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/event", web.getDataString());
    }

    @Test
    public void moreAppLaunchesAnInstalledAppElseItsStorePageAndSkipsAnEmptyId() {
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets the package manager find a launch intent for
        // com.example.other.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);

        Util.getInstance().moreApp("com.example.other");
        // An installed app is launched by its component rather than shown in the store.
        assertEquals(launcher, nextStartedActivity().getComponent());

        Util.getInstance().moreApp("com.example.missing");
        assertEquals("market://details?id=com.example.missing", nextStartedActivity().getDataString());

        Util.getInstance().moreApp("");
        assertNull(nextStartedActivity());
    }

    @Test
    public void showYoutubeFallsBackToAnyViewerWithoutTheYoutubeApp() {
        // From now on, starting an intent that nothing resolves throws ActivityNotFoundException,
        // as on a phone without the YouTube app.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.BrowserActivity";
        // Registers a browser only for a plain VIEW of this URL, so the fallback intent resolves
        // while the YouTube one does not.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/intro")), browser);

        Util.getInstance().showYoutube("https://youtu.be/intro");

        Intent started = nextStartedActivity();
        // No package is set, so the fallback is the generic VIEW intent.
        assertNull(started.getPackage());
        assertEquals("https://youtu.be/intro", started.getDataString());
    }

    @Test
    public void appRunningFollowsTheRunningProcesses() {
        // By default the running process list contains the app's own package.
        assertTrue(Util.isAppRunning(activity, activity.getPackageName()));
        assertFalse(Util.isAppRunning(activity, "com.example.other"));
        assertTrue(Util.getInstance().isAppRunning(activity));

        putAppInBackground();
        // CACHED importance leaves the process listed but not in front.
        assertFalse(Util.getInstance().isAppRunning(activity));
    }

    @Test
    public void openWebViewLoadsTheUrlInWebViewActivity() {
        Util.getInstance().openWebView("https://example.com/notice");

        Intent intent = nextStartedActivity();
        // An explicit intent to WebViewActivity, with the URL carried as an extra.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://example.com/notice", shadowOf(webView).getLastLoadedUrl());

        Util.getInstance().openWebView("");
        assertNull(nextStartedActivity());
    }

    private void setWifi(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: no detailed state, the Wi-Fi type, subtype 0, available, and then the state
        // under test.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }
}
