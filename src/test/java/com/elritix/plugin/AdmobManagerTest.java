/*
 * Drives the AdmobManager singleton through its two init overloads, the consent flow, banner and
 * interstitial handling and the px/dp conversions. It checks the messages sent to Unity, the ad
 * SDK's request configuration and the views left on the activity. Ad and consent callbacks are
 * posted to the main looper, so each step calls idle() before its result is checked, and the order
 * of the messages shows which callbacks ran first.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AdmobManagerTest extends PluginTestBase {

    @Test
    public void initWithATestDeviceStartsAds() {
        // The String overload takes a test device id and shows no consent form.
        AdmobManager.getInstance().init(activity, "TEST-DEVICE-1");
        idle();

        assertEquals(List.of("AndroidManager.OnInitAdmob(success)"), unityMessages());
        assertEquals(List.of("TEST-DEVICE-1"), MobileAds.getRequestConfiguration().getTestDeviceIds());
    }

    @Test
    public void consentInitShowsTheFormThenStartsAdsAndOffersPrivacyOptions() {
        AdmobManager admob = AdmobManager.getInstance();
        // The boolean overload runs the consent flow; true asks for test mode.
        admob.init(activity, true);
        idle();

        // The consent form message comes before OnInitAdmob, so ads start only once the form flow
        // has run.
        assertEquals(List.of("AndroidManager.ShowConsentForm()", "AndroidManager.OnInitAdmob(success)"), unityMessages());
        // Test mode registers this device by its hashed ANDROID_ID.
        assertEquals(32, MobileAds.getRequestConfiguration().getTestDeviceIds().get(0).length());
        assertTrue(admob.isGdprSettingRequired());

        admob.gdprSetting();
        idle();
        // Index 1 because the init flow already logged the first entry under this tag.
        assertEquals("privacy options form shown", ShadowLog.getLogsForTag("UserMessagingPlatform").get(1).msg);
    }

    @Test
    public void consentThatIsNotRequiredStartsAdsWithoutTheForm() {
        // As for a user outside the regions where consent applies.
        activity.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE).edit()
                .putInt("consent_status", ConsentInformation.ConsentStatus.NOT_REQUIRED).commit();
        // With the status preset and isTest false, no ShowConsentForm message is sent.
        AdmobManager.getInstance().init(activity, false);
        idle();

        assertEquals(List.of("AndroidManager.OnInitAdmob(success)"), unityMessages());
    }

    @Test
    public void theBannerSitsHiddenOnTheDecorViewUntilShown() {
        AdmobManager admob = AdmobManager.getInstance();
        admob.init(activity, "");
        // Although addBanner comes after init, the expected order below has BannerHeight sent
        // before the init callback runs.
        admob.addBanner("banner-unit");
        idle();

        assertEquals(List.of("AndroidManager.BannerHeight(50)", "AndroidManager.OnInitAdmob(success)",
                "AndroidManager.OnSuccessAddBanner(50)"), unityMessages());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View banner = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        // The banner stays GONE until showBannerView.
        assertEquals(View.GONE, banner.getVisibility());
        // Showing and hiding are posted to the main thread, so visibility changes only after
        // idle().
        admob.showBannerView();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        admob.hideBannerView();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aLoadedInterstitialClosesAfterItIsDismissed() {
        AdmobManager admob = AdmobManager.getInstance();
        admob.init(activity, "");
        idle();
        admob.loadInterstitial("interstitial-unit");
        idle();
        admob.showInterstitial("interstitial-unit");
        idle();

        // ClosedInterstitial is sent once the shown ad is dismissed.
        assertEquals(List.of("AndroidManager.OnInitAdmob(success)", "AndroidManager.ClosedInterstitial()"), unityMessages());
        assertEquals("shown: interstitial-unit", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    public void withNoInterstitialReadyItClosesAtOnceAndLoadsOne() {
        AdmobManager admob = AdmobManager.getInstance();
        admob.init(activity, "");
        idle();
        admob.showInterstitial("interstitial-unit");
        // Checked before idle(): with nothing loaded, ClosedInterstitial is sent at once during
        // the call.
        assertEquals(List.of("AndroidManager.OnInitAdmob(success)", "AndroidManager.ClosedInterstitial()"), unityMessages());

        idle();
        // The first call started a load, so after idle() this call finds an ad and shows it.
        admob.showInterstitial("interstitial-unit");
        idle();
        assertEquals("shown: interstitial-unit", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void unitsConvertByTheDisplayDensity() {
        // xxhdpi has density 3: 301 px / 3 = 100.33, which comes out as 100 dp; 50 dp × 3 = 150
        // px.
        assertEquals(100, AdmobManager.getInstance().pxToDp(301));
        assertEquals(150, AdmobManager.getInstance().dpToPx(50));
    }
}
