/*
 * Names the pager pages; the player page passes SUB to show the subtitle list.
 */
package com.ray.android.srt_media_player.view.ui.common;

/**
 * The pager's pages: the file list, the player and the subtitle list.
 */
public enum FragmentType {
    LIST, MEDIAPLAYER, SUB
}
