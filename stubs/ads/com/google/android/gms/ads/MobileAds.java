// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: just the members the app
// calls, so that its code runs. It reaches no ad server and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    // There is no ad service to set up.
    public static void initialize(Context context, String applicationCode) {
    }
}
