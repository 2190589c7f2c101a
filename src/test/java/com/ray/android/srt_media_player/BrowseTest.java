/*
 * Tests browsing: the folder list, its three shortcut buttons, what tapping a video does, and the
 * file filters on their own. Each test builds a fresh tree in a temporary folder, with hidden
 * folders, a subtitle and a text file beside the media, to check what the lists leave out.
 */
package com.ray.android.srt_media_player;

import android.widget.Button;

import app.subtitle.srt.SrtParser;
import app.subtitle.srt.StorageHelper;
import app.viewmodel.SharedViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * a.srt and notes.txt are not media and .hidden starts with a dot, so base lists only Download
     * and Movies, and Movies only the two videos.
     */
    private File base() throws Exception {
        return AppRunner.makeFiles(temp.getRoot(), "Movies/a.mp4", "Movies/b.mkv", "Movies/a.srt",
                "Download/d.avi", ".hidden/", "notes.txt");
    }

    @Test
    public void browseFoldersAndButtons() throws Exception {
        AppRunner app = AppRunner.start(base());
        assertEquals(Arrays.asList("Download", "Movies"), app.rows(0));

        app.tapRow(0, "Movies");
        assertEquals(Arrays.asList("a.mp4", "b.mkv"), app.rows(0));
        app.click(0, R.id.home_folder);
        assertEquals(Arrays.asList("Download", "Movies"), app.rows(0));
        app.click(0, R.id.movie_folder);
        assertEquals(Arrays.asList("a.mp4", "b.mkv"), app.rows(0));

        // No removable card here: the button falls back to base/Download.
        app.awaitExternalDir();
        // Two taps but a single toast expected: the second tap must not show the message again.
        app.click(0, R.id.ex_card_folder);
        app.click(0, R.id.ex_card_folder);
        assertEquals("Sorry, SD Card was not readable", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Download", ((Button) app.view(0, R.id.ex_card_folder)).getText().toString());
        assertEquals(Arrays.asList("d.avi"), app.rows(0));
    }

    @Test
    public void tappingVideoSelectsItAndShowsPlayer() throws Exception {
        File base = base();
        File video = new File(base, "Movies/a.mp4");
        AppRunner.registerVideo(video);
        AppRunner app = AppRunner.start(base);

        app.tapRow(0, "Movies");
        app.tapRow(0, "a.mp4");

        // Page 1 is the player page.
        assertEquals(1, app.pager().getCurrentItem());
        assertEquals(video, app.mediaVM().getSelectedFile().getValue());
    }

    @Test
    public void filtersKeepOnlyTheirTypes() throws Exception {
        // clip.mp4.d is a folder with a media-like name, so it checks that folders are kept by
        // kind, not extension; F.MP4 checks case.
        File base = AppRunner.makeFiles(temp.getRoot(), "Films/", "clip.mp4.d/", ".hidden/", "a.mp4",
                "b.mp3", "c.srt", "d.smi", "e.txt", "F.MP4");
        StorageHelper media = new StorageHelper();
        SrtParser subtitles = new SrtParser();

        // listFiles sorts by path, and names() builds the expected File objects under the same
        // root, so the lists compare in order.
        assertEquals(names("Films", "a.mp4", "b.mp3", "clip.mp4.d"),
                media.filterFiles(media.listFiles(base)));
        assertEquals(names("Films", "c.srt", "clip.mp4.d", "d.smi"),
                subtitles.filterFiles(media.listFiles(base)));
        // detectType tells a folder from a video by kind, and puts the upper-case extension under
        // other.
        assertEquals("directory", SharedViewModel.fileTypes.detectType(new File(base, "clip.mp4.d")));
        assertEquals("video", SharedViewModel.fileTypes.detectType(new File(base, "a.mp4")));
        assertEquals("other", SharedViewModel.fileTypes.detectType(new File(base, "F.MP4")));
    }

    private List<File> names(String... names) {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            files.add(new File(temp.getRoot(), name));
        }
        return files;
    }
}
