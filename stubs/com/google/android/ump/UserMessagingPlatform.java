// Stand-in for Google UMP's UserMessagingPlatform: one consent state per process; forms close at once without error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Unlike UMP, no form is ever shown: both form calls invoke the listener at once with a null
 * error, and requestConsentInfoUpdate reports success at once, ignoring its parameters.
 */
public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new StandInConsentInformation();
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** A user in a consent region who has given consent; canRequestAds and privacyOptionsRequired can be changed by tests. */
    public static class StandInConsentInformation implements ConsentInformation {
        public boolean canRequestAds = true;
        public boolean privacyOptionsRequired = true;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            return canRequestAds;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    }
}
