// Stand-in for the Facebook Audience Network ad SDK: it serves no ad.
package com.facebook.ads;

import android.content.Context;

/**
 * Loading reports an error to the listener, as no ad service is reached.
 */
public class NativeBannerAd implements Ad {

    public NativeBannerAd(Context context, String placementId) {
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, new AdError("No ad service in this build"));
        }
    }

    public static class LoadAdConfig {
        private NativeAdListener listener;

        public LoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
