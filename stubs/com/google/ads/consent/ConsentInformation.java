/*
 * Stand-in for the ad consent library, which no registry here serves. No ad server is asked:
 * the status is the choice the user last made in ConsentForm, kept in the app's
 * SharedPreferences, and UNKNOWN until then.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String STATUS = "consent_status";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0 || publisherIds[0].isEmpty()) {
            listener.onFailedToUpdateConsentInfo("No publisher id given");
            return;
        }
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name())));
    }

    /** The stand-in cannot tell where a request comes from. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    void store(ConsentStatus status) {
        preferences.edit().putString(STATUS, status.name()).apply();
    }
}
