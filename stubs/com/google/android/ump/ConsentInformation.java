// Stand-in for the User Messaging Platform (a consent service, not served here): one consent state, as
// for a user whom consent applies to. The first update finds a form available and consent REQUIRED
// until a shown form obtains it; the status stays in the app's preferences, as does one put there
// by a test. Callbacks arrive on the main thread after the call returns.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String STATUS = "consent_status";

    private final SharedPreferences store;

    ConsentInformation(Context context) {
        store = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // The activity and params are ignored and the failure listener is never called here; the
        // SDK asks its server and can report a FormError.
        if (getConsentStatus() == ConsentStatus.UNKNOWN) setConsentStatus(ConsentStatus.REQUIRED);
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        // True for any known status here; the SDK answers from its server.
        return getConsentStatus() != ConsentStatus.UNKNOWN;
    }

    public int getConsentStatus() {
        return store.getInt(STATUS, ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return getConsentStatus() == ConsentStatus.UNKNOWN
                ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    void setConsentStatus(int status) {
        store.edit().putInt(STATUS, status).apply();
    }
}
