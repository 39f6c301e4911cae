// Stand-in for the Facebook Audience Network ad SDK: it serves no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100
    }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new View(context);
    }
}
