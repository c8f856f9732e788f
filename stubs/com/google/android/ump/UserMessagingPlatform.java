// Stand-in for the User Messaging Platform (a consent service, not served here): hands out the consent state and its
// forms. Callbacks arrive on the main thread after the call returns.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {
    static final String TAG = "UserMessagingPlatform";

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        ConsentForm form = new ConsentForm(getConsentInformation(context));
        // Always succeeds here; the SDK can report a FormError through the failure listener.
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(form));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener dismissedListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "privacy options form shown");
            dismissedListener.onConsentFormDismissed(null);
        });
    }
}
