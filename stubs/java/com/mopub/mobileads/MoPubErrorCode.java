/*
 * Stand-in for the MoPub ad SDK and its ad server, which are not part of this project: only the
 * error code that the stand-in interstitial reports.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode
{
    MISSING_AD_UNIT_ID
}
