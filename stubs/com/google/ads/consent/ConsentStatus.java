/*
 * Stand-in for the ad consent library, which no registry here serves: the statuses that
 * SplashScreen reads.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
