// Stand-in for the User Messaging Platform (a consent service, not served here): a consent form; once shown, it is
// dismissed with consent obtained. Callbacks arrive on the main thread after the call returns.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(UserMessagingPlatform.TAG, "consent form shown");
            consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
            dismissedListener.onConsentFormDismissed(null);
        });
    }
}
