/*
 * Creates a 50-dp banner for the placement id held in the app's strings, makes it the container's
 * only child and starts loading it.
 */
package com.ray.android.srt_media_player.view.ui.common

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.ray.android.srt_media_player.R

/**
 * Puts one banner into a list page's banner container; the banner last loaded is the one destroyed.
 */
object AdBannerHelper {
    private var adView: AdView? = null

    fun loadBanner(view: View?, context: Context, bannerContainer: LinearLayout) {
        val banner = AdView(context, context.getString(R.string.fb_banner_placement_id), AdSize.BANNER_HEIGHT_50)
        // Clearing first keeps one banner per container when a page loads again.
        bannerContainer.removeAllViews()
        bannerContainer.addView(banner)
        banner.loadAd()
        adView = banner
    }

    fun destroyBanner() {
        adView?.destroy()
        adView = null
    }
}
