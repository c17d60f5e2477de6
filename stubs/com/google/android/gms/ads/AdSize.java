/*
 * Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: no ad ever
 * loads. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
