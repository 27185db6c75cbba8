/*
 * Stand-in for the ad consent library, which no registry here serves: hears the answer of a
 * consent lookup.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
