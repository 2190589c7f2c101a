/*
 * Drives MainFragmentActivity under Robolectric for the tests. start points the shadowed external
 * storage at a temp folder and runs the activity up. Other helpers find pages by the pager's
 * fragment tags, lay out their lists to read rows and tap views. Each action ends by running the
 * main looper idle, so posted work finishes before the test checks state. idleFor moves the paused
 * clock ahead to fire delayed posts, such as the player's preparation and position polling.
 */
package com.ray.android.srt_media_player;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.viewmodel.MediaViewModel;
import app.viewmodel.SharedViewModel;
import com.ray.android.srt_media_player.view.ui.MainFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app on a base folder and reads and taps its pages as a user would. */
final class AppRunner {
    /**
     * Length in ms every registered file reports; the player page shows it as 01:00.
     */
    static final int VIDEO_LENGTH = 60000;
    /**
     * Ms before a registered file finishes preparing; tests wait a little longer than this.
     */
    static final int PREPARE_DELAY = 100;

    final ActivityController<MainFragmentActivity> controller;
    final MainFragmentActivity activity;

    private AppRunner(ActivityController<MainFragmentActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Makes the named files (folders end with '/') under base. */
    static File makeFiles(File base, String... names) throws IOException {
        for (String name : names) {
            File file = new File(base, name);
            if (name.endsWith("/")) {
                file.mkdirs();
            } else {
                // Parents are made first, so a nested name such as Movies/a.mp4 works without
                // listing Movies/ too.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        }
        return base;
    }

    static AppRunner start(File base) {
        // Set before the activity is built, because the base path is read when the app starts.
        ShadowEnvironment.setExternalStorageDirectory(base.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the activity through create, start, post-create, resume and visible in one
        // call.
        AppRunner app = new AppRunner(Robolectric.buildActivity(MainFragmentActivity.class).setup());
        app.idle();
        return app;
    }

    /** Registers a video with the player's shadow, as a device would know its length. */
    static void registerVideo(File video) {
        // The key must match the data source the app gives the player, here a file Uri, or the
        // shadow does not know the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                new ShadowMediaPlayer.MediaInfo(VIDEO_LENGTH, PREPARE_DELAY));
    }

    static void writeSrt(File file, String text) throws IOException {
        // Written in MS949, so the parser is tested on that code page rather than UTF-8.
        Files.write(file.toPath(), text.getBytes("MS949"));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    ViewPager pager() {
        return activity.findViewById(R.id.container_viewpager);
    }

    SharedViewModel sharedVM() {
        return new ViewModelProvider(activity).get(SharedViewModel.class);
    }

    MediaViewModel mediaVM() {
        return new ViewModelProvider(activity).get(MediaViewModel.class);
    }

    Fragment page(int index) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<index>, so a page is
        // found only after the pager has made it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container_viewpager + ":" + index);
    }

    View view(int page, int id) {
        return page(page).getView().findViewById(id);
    }

    /** The names that the page's list shows, after laying it out. */
    List<String> rows(int page) {
        RecyclerView list = (RecyclerView) view(page, R.id.reyclerList);
        // An exact 20000-px height lays out every row, so the child views cover the whole list,
        // not just a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    void tapRow(int page, String name) {
        int index = rows(page).indexOf(name);
        ((RecyclerView) view(page, R.id.reyclerList)).getChildAt(index).performClick();
        idle();
    }

    void click(int page, int id) {
        view(page, id).performClick();
        idle();
    }

    String text(int page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /** Waits for the removable card's folder, which SharedViewModel looks up on its own thread. */
    void awaitExternalDir() throws InterruptedException {
        // Tries up to 200 times with 10 ms sleeps, about 2 s, taking a NullPointerException from
        // the getter as not looked up yet; after that it gives up without failing.
        for (int i = 0; i < 200; i++) {
            try {
                sharedVM().getBaseExDirPath();
                return;
            } catch (NullPointerException notYet) {
                Thread.sleep(10);
            }
        }
    }
}
