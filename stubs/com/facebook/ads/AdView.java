// Stand-in for the ads SDK (not served by any registry): no ad is ever filled or shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view; loading it fills nothing.
 */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Fetches nothing, unlike the SDK's banner request.
     */
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
