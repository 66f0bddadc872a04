/*
 * Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (MoPub SDK, not served on Maven
 * Central): the error the stand-in MoPubInterstitial reports, since no ad is ever loaded.
 */
package com.mopub.mobileads;

/**
 * Only NO_FILL here; MoPub's enum has many more error codes.
 */
public enum MoPubErrorCode {
    NO_FILL
}
