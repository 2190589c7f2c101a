/*
 * Tests subtitle rules without the UI: SrtParser reading an MS949 file with LF line ends, and
 * MediaViewModel choosing the line for a position.
 */
package com.ray.android.srt_media_player;

import app.subtitle.model.TimedText;
import app.subtitle.srt.SrtParser;
import app.viewmodel.MediaViewModel;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SubtitleRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void parsesKoreanCodePageFile() throws Exception {
        File srt = temp.newFile("movie.srt");
        AppRunner.writeSrt(srt, "1\n00:01:02,500 --> 00:01:04,000\n안녕하세요\n두 번째 줄\n\n"
                + "2\n01:00:00,000 --> 01:00:01,250\nlast");
        SrtParser parser = new SrtParser();

        parser.parseFile(srt);
        List<TimedText> entries = parser.getTimedTexts();

        assertEquals(2, entries.size());
        // 00:01:02,500 is 62 s plus 500 ms, so 62500 ms; 01:00:00,000 is 3600000 ms.
        assertEquals(62500, entries.get(0).getStartTime());
        assertEquals(64000, entries.get(0).getEndTime());
        // Multi-line text keeps each line's ending.
        assertEquals("안녕하세요\n두 번째 줄\n", entries.get(0).getText());
        assertEquals(3600000, entries.get(1).getStartTime());
        assertEquals(3601250, entries.get(1).getEndTime());
        // The last entry has no trailing newline and still yields its text.
        assertEquals("last", entries.get(1).getText());
    }

    @Test
    public void subtitleShownOnlyStrictlyInsideEntry() {
        MediaViewModel media = new MediaViewModel(RuntimeEnvironment.getApplication());
        media.setTimedTexts(Arrays.asList(new TimedText(1000, 3000, "one"), new TimedText(5000, 7000, "two")));

        // Both ends are exclusive: 1000 and 3000 show nothing, 1001 shows one, and 4000 falls in
        // the gap.
        assertEquals("", media.updateSubtitle(1000));
        assertEquals("one", media.updateSubtitle(1001));
        assertEquals("", media.updateSubtitle(3000));
        assertEquals("", media.updateSubtitle(4000));
        // 6999 is the last ms inside the second entry.
        assertEquals("two", media.updateSubtitle(6999));
    }
}
