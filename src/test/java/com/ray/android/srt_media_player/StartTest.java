/*
 * Tests what the app does at start: the pager's two pages and the base folder's rows, the
 * permission request and window flags, asking again only until the request is answered, and the
 * banner on the list page.
 */
package com.ray.android.srt_media_player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.ray.android.srt_media_player.view.ui.MediaPlayerFragment;
import com.ray.android.srt_media_player.view.ui.SourceListFragment;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startShowsBaseFolderAndAsksForPermissions() throws Exception {
        AppRunner app = AppRunner.start(AppRunner.makeFiles(temp.getRoot(), "Movies/", "clip.mp4"));

        // Only the list and player pages exist at start; the subtitle page is added later.
        assertEquals(2, app.pager().getAdapter().getCount());
        assertTrue(app.page(0) instanceof SourceListFragment);
        assertTrue(app.page(1) instanceof MediaPlayerFragment);
        // The folder and the video both show, in name order.
        assertEquals(Arrays.asList("Movies", "clip.mp4"), app.rows(0));
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // 101 is also the request code passed to the answer handler in the next test.
        assertEquals(101, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
        int flags = app.activity.getWindow().getAttributes().flags;
        // Masked, so other window flags the platform sets don't affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void answerStopsFurtherRequests() {
        // An empty folder is enough, since only permissions are checked.
        AppRunner app = AppRunner.start(temp.getRoot());
        ShadowActivity shadow = shadowOf(app.activity);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();

        // Without an answer, a resume asks again.
        app.controller.pause().resume();
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        // Each request is a new object, so assertNotSame tells a new request from the old one.
        assertNotSame(first, second);

        // Granted or denied, an answer is not asked for again.
        app.activity.onRequestPermissionsResult(101, second.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        app.controller.pause().resume();
        // assertSame shows that no new request was made on this resume.
        assertSame(second, shadow.getLastRequestedPermission());
    }

    @Test
    public void listPageShowsBanner() {
        AppRunner app = AppRunner.start(temp.getRoot());

        LinearLayout banner = (LinearLayout) app.view(0, R.id.banner_container);
        // Exactly one child, because the helper clears the container before adding its AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
