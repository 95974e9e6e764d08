// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: just the members the app
// calls, so that its code runs. The banner is an empty view that keeps the last request it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
