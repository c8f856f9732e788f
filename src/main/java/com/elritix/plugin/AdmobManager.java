/*
 * Connects a Unity game to Google Mobile Ads and the User Messaging Platform consent flow on
 * Android, reporting every outcome back to the Unity object "AndroidManager" through
 * UnitySendMessage. A single shared instance holds the context, consent state, one banner view and
 * at most one preloaded interstitial. One init overload starts the ads SDK directly; the other
 * first refreshes consent, may load and show the consent form, and then reaches RequestAds, which
 * starts the SDK and sends OnInitAdmob. The banner and interstitial methods post their work to the
 * UI thread, and each casts the stored context to Activity, so an init overload must run first
 * with an Activity.
 */
package com.elritix.plugin;

import static com.unity3d.player.UnityPlayer.UnitySendMessage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AdmobManager {
    /**
     * Log tag shared by every log call in this class.
     */
    final String TAG = AdmobManager.class.getSimpleName();
    /**
     * Set by either init overload and never cleared; every later method casts it to Activity, so
     * it must be one.
     */
    Context context;
    /**
     * Holds the most recently loaded consent form; each successful loadForm overwrites it.
     */
    private ConsentForm consentForm;
    /**
     * Assigned only by init(Context, boolean), so isGdprSettingRequired depends on that overload
     * having run.
     */
    private ConsentInformation consentInformation;
    /**
     * At most one banner is kept; addBanner destroys the previous one before assigning a new one.
     */
    AdView bannerAd = null;
    /**
     * Non-null only from a successful load until the ad is shown, fails to show, or is dismissed.
     */
    InterstitialAd interstitialAd = null;

    private static AdmobManager sharedInstance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AdmobManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdmobManager();
        }
        return sharedInstance;
    }

    /*
     * Admob 초기화
     * */
    public void init(Context context, String testDeviceId) {
        // Path without consent: the request configuration is set only inside the completion
        // callback, after the SDK reports that initialization has finished.
        Log.d(TAG, ">> MobileAds Init");
        this.context = context;

        MobileAds.initialize(context, initializationStatus -> {
            Log.d(TAG, ">> MobileAds Init Complete");
            Log.d(TAG, ">> TestDeviceId : "+testDeviceId);
            Log.d(TAG, ">> GetDeviceID From CODE : "+getDeviceIdForAdmob());

            // A non-empty id registers only that device as a test device; null or an empty id
            // installs a fresh default configuration, replacing any test ids set before.
            if(testDeviceId != null && !TextUtils.isEmpty(testDeviceId)){
                List<String> testDeviceIds = Collections.singletonList(testDeviceId);
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }else{
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
            }

            // Unity gets "success" on both branches; this path sends no failure message.
            UnitySendMessage("AndroidManager", "OnInitAdmob", "success");
        });
    }

    /**
     * Consent path: every outcome, whether update success, update failure, form shown or form load
     * failure, ends in RequestAds, either at once or after the form is dismissed.
     */
    public void init(Context _context, boolean isTest) {
        context = _context;

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(context)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(getDeviceIdForAdmob())
                .build();

        // Requests are marked as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Kept in the field so the form callbacks and isGdprSettingRequired can read the current
        // status later.
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // The update API needs an Activity, so context is cast here and must be one.
        consentInformation.requestConsentInfoUpdate(
                (Activity) context,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.d(TAG, ">> onConsentInfoUpdateSuccess");
                        Log.d(TAG, ">> isConsentFormAvailable:"+consentInformation.isConsentFormAvailable());
                        Log.d(TAG, ">> getConsentStatus:"+consentInformation.getConsentStatus());

                        // With no form available there is nothing to show, so ads start right
                        // away. With a form, any status but REQUIRED also skips the form.
                        if (consentInformation.isConsentFormAvailable()) {
                            int cs = consentInformation.getConsentStatus();
                            if( cs != ConsentInformation.ConsentStatus.REQUIRED){
                                RequestAds(isTest);
                            }else{
                                loadForm(isTest);
                            }
                        }else{
                            RequestAds(isTest);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.d(TAG, ">> onConsentInfoUpdateFailure:"+formError.getMessage());
                        // A failed consent refresh still starts ads, so Unity still receives
                        // OnInitAdmob.
                        RequestAds(isTest);
                    }
                }
        );
    }

    /**
     * Loads a form and shows it only if consent is REQUIRED at load time; otherwise the form is
     * just stored and nothing else happens.
     */
    private void loadForm(boolean isTest) {

        UserMessagingPlatform.loadConsentForm(
                context,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        AdmobManager.this.consentForm = consentForm;

                        // When the status is not REQUIRED, which happens on the reload after a
                        // dismissal that granted consent, ads have already been requested by the
                        // dismissal callback.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            AdmobManager.this.consentForm.show((Activity) context, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError formError) {
                                    // RequestAds runs only when the dismissal left consent no
                                    // longer REQUIRED. The form is then reloaded in every case, so a
                                    // still-REQUIRED status shows it again, and any other status
                                    // loads it silently.
                                    if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                                        RequestAds(isTest);
                                    }
                                    loadForm(isTest);
                                }
                            });

                            // Sent right after show is called, before the user has answered the
                            // form.
                            UnitySendMessage("AndroidManager", "ShowConsentForm", "");
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.d(TAG, ">> onConsentFormLoadFailure:"+formError.getMessage());
                        // A form that cannot load falls back to requesting ads, so the game is
                        // never left waiting.
                        RequestAds(isTest);
                    }
                }
        );
    }

    /**
     * Shows the privacy options form on the UI thread; any error passed to the callback is
     * ignored, and Unity gets no message.
     */
    public void gdprSetting() {
        ((Activity) context).runOnUiThread(() -> {
            UserMessagingPlatform.showPrivacyOptionsForm(
                    (Activity) context,
                    formError -> {
                    }
            );
        });        
    }

    public boolean isGdprSettingRequired() {            
        // True only when UMP reports that a privacy options entry point is REQUIRED.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * In the consent flow this can run more than once, for example after a dismissal and again if
     * the reload then fails, and each run sends OnInitAdmob again.
     */
    private void RequestAds(boolean isTest) {
        MobileAds.initialize(context, initializationStatus -> {
            Log.d(TAG, ">> MobileAds Init Complete, Mode : "+(isTest ? "TEST" : "REAL"));
            Log.d(TAG, ">> GetDeviceID From CODE : "+getDeviceIdForAdmob());

            if(!isTest) {
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
            }else {
                // Test mode registers this device's own hashed id, so no id has to be supplied
                // from Unity.
                List<String> testDeviceIds = Collections.singletonList(getDeviceIdForAdmob());
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }

            UnitySendMessage("AndroidManager", "OnInitAdmob", "success");
        });
    }

    /*
     * 배너 추가
     * */
    public void addBanner(String adUnitID) {
        // Each call builds a new banner for the given unit id; Unity must call showBannerView to
        // make it visible.
        Log.d(TAG, ">> AddBanner , adUnitID : " + adUnitID);
        ((Activity) context).runOnUiThread(() -> {
            // The banner is added to the window's decor view, so it overlays the whole window,
            // Unity's view included.
            FrameLayout content = (FrameLayout) ((Activity) context).getWindow().getDecorView();

            if (bannerAd != null) {
                content.removeView(bannerAd);
                bannerAd.destroy();
            }
            bannerAd = new AdView(context);
            bannerAd.setAdUnitId(adUnitID);
            // Uses the SMART_BANNER size, so its height depends on the screen.
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            bannerAd.setBackgroundColor(Color.BLACK);

            FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );

            // Full width and wrap-content height, anchored to the bottom edge of the window.
            childParams.gravity = Gravity.BOTTOM;

            bannerAd.setLayoutParams(childParams);
            content.addView(bannerAd);
            // Starts hidden even after the ad loads; only showBannerView reveals it.
            bannerAd.setVisibility(View.GONE);

            // 배너 뷰가 생성된 다음에 이값을 사용
            int adHeight = Objects.requireNonNull(bannerAd.getAdSize()).getHeightInPixels(context);
            // Lets Unity reserve space before the ad has loaded; the same height is sent again on
            // load.
            UnitySendMessage("AndroidManager", "BannerHeight", String.valueOf(adHeight));

            AdRequest adRequest = new AdRequest.Builder().build();
            Log.d(TAG, "LoadAd : " + adUnitID);
            // The listener is attached after loadAd is called; both calls run in the same
            // UI-thread block, so load callbacks, which arrive later on that thread, still reach
            // it. Each addBanner call removes and destroys the previous banner before adding its own.
            bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.d(TAG, ">> Banner onAdLoaded");
                    // Reads the size from the field, which is the current banner, because
                    // addBanner replaces it on each call.
                    int adHeight = Objects.requireNonNull(bannerAd.getAdSize()).getHeightInPixels(context);
                    UnitySendMessage("AndroidManager", "OnSuccessAddBanner", String.valueOf(adHeight));
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // Unity receives only the error message text; the full error object is only
                    // logged.
                    Log.d(TAG, ">> Banner onAdFailedToLoad, Error : " + adError);
                    // Code to be executed when an ad request fails.
                    UnitySendMessage("AndroidManager", "OnFailedAddBanner", adError.getMessage());
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.d(TAG, ">> Banner onAdOpened");
                    // Sends the banner height again when the ad opens an overlay.
                    int adHeight = Objects.requireNonNull(bannerAd.getAdSize()).getHeightInPixels(context);
                    UnitySendMessage("AndroidManager", "OnAdBannerOpen", String.valueOf(adHeight));
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    Log.d(TAG, ">> Banner onAdClicked");
                    UnitySendMessage("AndroidManager", "OnAdBannerClicked", "onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    Log.d(TAG, ">> Banner onAdClosed");
                    UnitySendMessage("AndroidManager", "OnAdBannerClosed", "onAdClosed");
                }
            });


        });
    }

    /*
     * 전면배너 사전로드
     * */
    public void loadInterstitial(String adUnitID) {
        // Any thread may call this; the load is posted to the UI thread.
        Log.d(TAG, ">>> loadInterstitial : " + adUnitID);

        ((Activity) context).runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd
                    .load(context, adUnitID, adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd ad) {
                                    // A new load replaces any interstitial that was loaded earlier
                                    // and not yet shown.
                                    interstitialAd = ad;
                                    Log.i(TAG, ">> Interstitial onAdLoaded");
                                    interstitialAd.setFullScreenContentCallback(
                                            new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    // Called when fullscreen content is dismissed.
                                                    // Make sure to set your reference to null so you don't
                                                    // show it a second time.
                                                    interstitialAd = null;
                                                    Log.d(TAG, ">> The ad was dismissed.");
                                                    // Preloads the next interstitial for the same unit
                                                    // id, so a later showInterstitial has one ready.
                                                    loadInterstitial(adUnitID);

                                                    UnitySendMessage("AndroidManager", "ClosedInterstitial", "");
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    // Called when fullscreen content failed to show.
                                                    // Make sure to set your reference to null so you don't
                                                    // show it a second time.
                                                    interstitialAd = null;
                                                    Log.d(TAG, ">> The ad failed to show. Error > " + adError.getMessage());

                                                    // A failed show does not reload; the next
                                                    // showInterstitial finds no ad and starts a load
                                                    // itself.
                                                    UnitySendMessage("AndroidManager", "ClosedInterstitial", "");
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Called when fullscreen content is shown.
                                                    interstitialAd = null;
                                                    Log.d(TAG, ">> The ad was shown.");
                                                }
                                            });
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    Log.i(TAG, ">> Interstitial ERROR : " + loadAdError.getMessage());
                                    interstitialAd = null;

                                    // A load failure sends the same ClosedInterstitial message as
                                    // a normal close, so Unity resumes the same way either way.
                                    UnitySendMessage("AndroidManager", "ClosedInterstitial", "");

                                    // Domain, code and message are only logged; Unity receives
                                    // none of them.
                                    String error =
                                            String.format(
                                                    "domain: %s, code: %d, message: %s",
                                                    loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                                    Log.e(TAG, error);

                                }
                            });
        });
    }

    /*
     * 전면배너 보이기
     * */
    public void showInterstitial(String adUnitID) {
        // adUnitID is used only to start a load when no interstitial is ready.
        Log.d(TAG, ">>> ShowInterstitial : " + adUnitID);
        ((Activity) context).runOnUiThread(() -> {
            if (interstitialAd != null) {
                // Clearing the reference, reloading and notifying Unity all happen later in the
                // full-screen callbacks set at load time.
                interstitialAd.show((Activity) context);

            } else {
                // 광고가 로드되어있지 않은 상태면 즉시 리턴된다.
                loadInterstitial(adUnitID);
                // Unity is told the ad "closed" at once, so the game does not wait for an ad that
                // will not show.
                UnitySendMessage("AndroidManager", "ClosedInterstitial", "");
            }
        });
    }

    /**
     * 아래쪽 고정 배너 보이기 & 감추기
     */
    public void showBannerView() {
        ((Activity) context).runOnUiThread(()-> {
            // Does nothing if addBanner has not created a banner yet.
            if(bannerAd != null) {
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
    }
    public void hideBannerView() {
        ((Activity) context).runOnUiThread(()-> {
            if(bannerAd != null) {
                // GONE hides the banner without removing or destroying it, so showBannerView can
                // reveal it again.
                bannerAd.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Unity -> Android, Px & Dp 변환
     */
    public int pxToDp(int px) {
        // Uses the system display density and truncates toward zero: 300 px at density 2.75 gives
        // 109.09, returned as 109.
        return (int)(px / Resources.getSystem().getDisplayMetrics().density);
    }
    public int dpToPx(int dp) {
        // Example: 50 dp at density 2.75 gives 137.5, returned as 137.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /*
    * 전체 너비 적응형 배너 사이즈 설정
    * */
    private AdSize getFullWidthAdaptiveSize() {
        // Computes the screen width in dp for an anchored adaptive banner, for example 1080 px at
        // density 2.75 gives 392.7, truncated to 392 dp.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Here is an example for the anchored adaptive banner. The anchored adaptive banners are
        // designed to be anchored to the bottom of the screen.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /*
    * 디바이스 정보 가져오기
    * */
    private String getDeviceIdForAdmob() {
        // Hashes the ANDROID_ID to MD5 and upper-cases the hex, giving the form used to register
        // the device as a test device.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5(androidId).toUpperCase();
    }

    /*
    * MD5 해시
    * */
    private String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
    
            byte messageDigest[] = digest.digest();
    
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255 before conversion, so -1
                // becomes "ff"; the padding turns 10's "a" into "0a", giving 32 hex characters for
                // the 16-byte digest.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
    
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the caller then upper-cases and returns the empty
        // string.
        return "";
    }


}
