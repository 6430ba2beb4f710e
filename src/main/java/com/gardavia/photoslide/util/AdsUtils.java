/*
 * Loads a banner into the given ad view with a default request. The context is not kept.
 */
package com.gardavia.photoslide.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsUtils {

    public AdsUtils(Context context) {
    }

    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
