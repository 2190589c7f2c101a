// Stand-in for the ads SDK (not served by any registry): no ad is ever filled or shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    // Every load ends in the listener's onError: no fill
    public void loadAd(LoadConfig config) {
        // Runs onError before loadAd returns, unlike the SDK, which reports later.
        if (config.listener != null) {
            config.listener.onError(this, new AdError("No fill for " + placementId));
        }
    }

    /**
     * Always false here, whereas the SDK displays a loaded ad and returns true.
     */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
    }

    public static final class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
