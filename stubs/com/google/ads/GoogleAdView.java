// A plain stand-in for the AdSense SDK's ad view: a blank box, its background set by the layout,
// that shows where an ad would be. It loads no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GoogleAdView extends View {

    public GoogleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAds(AdSenseSpec spec) {
    }
}
