/*
 * Exposes the R.id values of the list layout as plain static int fields, so code in other packages
 * reads those ids through this one class.
 */
package app.media.player.core;

import com.ray.android.srt_media_player.R;

/**
 * The ids of res/layout/list.xml, shared by both list pages.
 */
public final class ViewIds {
    public static final int reyclerList = R.id.reyclerList;
    public static final int movie_folder = R.id.movie_folder;
    public static final int home_folder = R.id.home_folder;
    public static final int ex_card_folder = R.id.ex_card_folder;
    public static final int banner_container = R.id.banner_container;

    private ViewIds() {
    }
}
