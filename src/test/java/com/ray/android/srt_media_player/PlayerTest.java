/*
 * Tests playback end to end. playVideo builds a Movies folder with two registered videos, a
 * subtitle and clutter, starts the app, picks clip.mp4 and waits past the preparation delay. The
 * tests then press the player page's buttons, switch pages and move the activity through its
 * lifecycle, checking the shadow player's state. They also load the subtitle from the subtitle
 * page to check parsing and the line shown.
 */
package com.ray.android.srt_media_player;

import android.media.MediaPlayer;
import android.net.Uri;

import app.viewmodel.MediaViewModel;
import com.ray.android.srt_media_player.view.ui.SubtitleListFragment;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Three entries with CRLF line ends; the first line is Korean, so the MS949 encoding matters,
     * and 3–5 s and 7–9 s carry no text.
     */
    private static final String SRT = "1\r\n00:00:01,000 --> 00:00:03,000\r\n첫째 줄\r\n\r\n"
            + "2\r\n00:00:05,000 --> 00:00:07,000\r\nSecond\r\n\r\n"
            + "3\r\n00:00:09,000 --> 00:00:11,000\r\nThird\r\n";

    /** Starts the app on a folder with a video and a subtitle, and picks the video. */
    private AppRunner playVideo() throws Exception {
        File base = AppRunner.makeFiles(temp.getRoot(), "Movies/clip.mp4", "Movies/other.mp4", "Movies/extras/", "Movies/notes.txt");
        AppRunner.writeSrt(new File(base, "Movies/clip.srt"), SRT);
        AppRunner.registerVideo(new File(base, "Movies/clip.mp4"));
        AppRunner.registerVideo(new File(base, "Movies/other.mp4"));
        AppRunner app = AppRunner.start(base);
        // The held player fails, as on a device, when called in a state that doesn't allow it.
        shadowOf(app.mediaVM().getMediaPlayer().getValue()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        app.tapRow(0, "Movies");
        app.tapRow(0, "clip.mp4");
        // 150 ms passes the 100 ms preparation delay, so the player is ready when the test goes
        // on.
        app.idleFor(AppRunner.PREPARE_DELAY + 50);
        return app;
    }

    private AppRunner openSubtitlePage() throws Exception {
        AppRunner app = playVideo();
        app.click(1, R.id.subtitle_select);
        return app;
    }

    @Test
    public void pickedVideoPlaysWithControls() throws Exception {
        AppRunner app = playVideo();
        MediaViewModel media = app.mediaVM();
        MediaPlayer player = media.getMediaPlayer().getValue();
        assertTrue(player.isPlaying());
        app.idleFor(300);
        assertEquals("01:00", app.text(1, R.id.total_time));

        app.click(1, R.id.play_pause);
        assertFalse(player.isPlaying());
        app.click(1, R.id.play_pause);
        assertTrue(player.isPlaying());

        int before = player.getCurrentPosition();
        app.click(1, R.id.seek_forward);
        // Each seek button moves 10000 ms; backward lands on the same position because no time
        // passes between the clicks.
        assertEquals(before + 10000, player.getCurrentPosition());
        app.click(1, R.id.seek_backward);
        assertEquals(before, player.getCurrentPosition());
        // The few hundred ms already played keep the clock within 00:20.
        app.idleFor(20000);
        assertEquals("00:20", app.text(1, R.id.current_time));

        // Leaving the player page must pause playback.
        app.pager().setCurrentItem(0);
        app.idle();
        assertFalse(player.isPlaying());

        app.pager().setCurrentItem(1);
        app.idle();
        app.click(1, R.id.play_pause);
        assertTrue(player.isPlaying());
        // Pausing the activity pauses the player too, and destroying it releases the player to
        // END.
        app.controller.pause();
        assertFalse(player.isPlaying());
        app.controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void anotherVideoReleasesTheFirstPlayer() throws Exception {
        AppRunner app = playVideo();
        MediaPlayer first = app.mediaVM().getMediaPlayer().getValue();
        app.pager().setCurrentItem(0);
        app.idle();
        app.tapRow(0, "other.mp4");
        app.idleFor(AppRunner.PREPARE_DELAY + 50);
        // Picking another file releases the earlier MediaPlayer and holds a new one that plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(app.mediaVM().getMediaPlayer().getValue().isPlaying());
    }

    @Test
    public void musicPlaysOncePrepared() throws Exception {
        File song = new File(AppRunner.makeFiles(temp.getRoot(), "song.mp3"), "song.mp3");
        AppRunner.registerVideo(song);
        AppRunner app = AppRunner.start(temp.getRoot());
        MediaViewModel media = app.mediaVM();
        // The list leaves music alone, so the calls are made here as the player page makes them.
        media.setSelectedFile(song);
        media.setMediaSource(app.activity, Uri.fromFile(song));
        media.prepareMediaFile();
        app.idleFor(AppRunner.PREPARE_DELAY + 50);
        assertTrue(media.getMediaPlayer().getValue().isPlaying());
    }

    @Test
    public void subtitlePageListsSubtitlesAndLoadsPickedOne() throws Exception {
        AppRunner app = openSubtitlePage();
        // Page 2 exists only after the subtitle button added it; it lists subtitles and folders,
        // not the videos or notes.txt.
        assertEquals(2, app.pager().getCurrentItem());
        assertTrue(app.page(2) instanceof SubtitleListFragment);
        assertEquals(Arrays.asList("clip.srt", "extras"), app.rows(2));

        app.tapRow(2, "clip.srt");
        assertEquals(1, app.pager().getCurrentItem());
        // Loading is not immediate; 2600 ms of main-loop time passes before the three entries are
        // checked.
        app.idleFor(2600);
        assertEquals(3, app.mediaVM().getTimedTexts().size());
    }

    @Test
    public void subtitlePickedJustBeforeLeavingStillLoads() throws Exception {
        AppRunner app = openSubtitlePage();
        app.tapRow(2, "clip.srt");
        // Destroying right after the tap checks that the picked subtitle still reaches
        // MediaViewModel.
        app.controller.pause().stop().destroy();
        app.idleFor(2600);
        assertEquals(3, app.mediaVM().getTimedTexts().size());
    }

    @Test
    public void subtitlePageBeforeAnyVideoListsBaseFolder() throws Exception {
        AppRunner app = AppRunner.start(AppRunner.makeFiles(temp.getRoot(), "Movies/", "top.srt", "clip.mp4"));
        app.pager().setCurrentItem(1);
        app.idle();
        app.click(1, R.id.subtitle_select);
        // With no video picked the page lists base, and the subtitle filter leaves clip.mp4 out.
        assertEquals(Arrays.asList("Movies", "top.srt"), app.rows(2));
    }

    @Test
    public void backOnSubtitlePageReturnsToPlayer() throws Exception {
        AppRunner app = openSubtitlePage();
        // The first back leaves the subtitle page for the player without finishing; the second
        // finishes.
        app.activity.onBackPressed();
        assertEquals(1, app.pager().getCurrentItem());
        assertFalse(app.activity.isFinishing());

        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void subtitleShowsBetweenItsTimes() throws Exception {
        AppRunner app = openSubtitlePage();
        app.tapRow(2, "clip.srt");
        app.idleFor(2600);
        MediaPlayer player = app.mediaVM().getMediaPlayer().getValue();
        // Leaving for the subtitle page paused the video.
        app.click(1, R.id.play_pause);

        // 1500 ms is inside 1000–3000, 4000 is in the gap, and 5500 is inside 5000–7000; 300 ms
        // lets polling pick up each seek.
        player.seekTo(1500);
        app.idleFor(300);
        // trim() because the entry text keeps its line end from the file.
        assertEquals("첫째 줄", app.text(1, R.id.subtitle_text).trim());
        player.seekTo(4000);
        app.idleFor(300);
        assertEquals("", app.text(1, R.id.subtitle_text));
        player.seekTo(5500);
        app.idleFor(300);
        assertEquals("Second", app.text(1, R.id.subtitle_text).trim());
    }
}
