/*
 * A manual way to see what the first page lists for any folder; without -Dmedia.dir it uses the
 * working directory, made absolute because the storage path is set from it.
 */
package com.ray.android.srt_media_player;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric on the folder given as -Dmedia.dir and prints the rows of its
 * first page. Run with: mvn -B -q test -Dtest=Launch -Dmedia.dir=/some/folder
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        AppRunner app = AppRunner.start(new File(System.getProperty("media.dir", ".")).getAbsoluteFile());
        for (String row : app.rows(0)) {
            System.out.println(row);
        }
    }
}
