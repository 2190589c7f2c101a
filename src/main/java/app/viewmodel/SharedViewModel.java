/*
 * Coordinates the activity's screens. It builds the pager pages, switches between them by index,
 * keeps the browsable file list and the selected file as LiveData, and forwards selections and
 * pause requests to a MediaViewModel. setupViewPager must run before changeFragment,
 * getCurrentPage or loadFileList, since these read the pager. Page 0 is the file list, 1 the
 * player and 2 the subtitle list. The page in view decides which filter loadFileList applies, and
 * selecting page 0 or 2 pauses playback. initialize fills the first file list and prepares the
 * subtitle parser.
 */
package app.viewmodel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.SubtitlePagerAdapter;
import app.subtitle.srt.SrtParser;
import app.subtitle.srt.StorageHelper;

import com.ray.android.srt_media_player.view.ui.MediaPlayerFragment;
import com.ray.android.srt_media_player.view.ui.SourceListFragment;
import com.ray.android.srt_media_player.view.ui.common.FragmentType;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class SharedViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * The activity's pager, held by this activity-scoped model only. It stays null until
     * setupViewPager finishes, and getCurrentPage or changeFragment fail if called before then.
     */
    private ViewPager viewPager;
    /**
     * Single shared classifier, also used by MediaViewModel to choose between the video and music
     * setup.
     */
    public static final FileTypes fileTypes = new FileTypes();
    private SubtitlePagerAdapter adapter;
    private File baseDir;
    // Written by loadBaseExDir's thread, read on the main thread
    private volatile File baseExDir;
    /**
     * Becomes true on the first selectFile call, and nothing in this class resets it.
     */
    private boolean fileSelected;
    private StorageHelper fileHelper;
    private MutableLiveData<List<File>> fileList;
    private boolean initialized;
    /**
     * Index of the file-list page. It keeps the default 0, which matches SourceListFragment being
     * added first in setupViewPager.
     */
    private int listPosition;
    /**
     * Null until setMediaVM is called; selectFile and the page listener skip it while it is null.
     */
    private MediaViewModel mediaVM;
    /**
     * Fixed page indexes: 1 is the MediaPlayerFragment added second, and 2 is a third page that
     * the adapter allows but setupViewPager does not add itself.
     */
    private final int mediaPlayerTab;
    private SrtParser subTitleHelper;
    private final int subTitleTab;
    private final String tag;
    private MutableLiveData<File> selectedFile;

    public SharedViewModel(Application application) {
        super (application);
        Intrinsics.checkNotNullParameter(application, "application");
        tag = "SharedViewModel";
        fileList = new MutableLiveData<>();
        selectedFile = new MutableLiveData<>();
        mediaPlayerTab = 1;
        subTitleTab = 2;
        mediaVM = null;
        fileHelper = new StorageHelper();
        subTitleHelper = new SrtParser();
    }

    // Page change hook; currently does nothing
    public static final void onPageIndexChanged(Integer index) {
    }

    /**
     * Notifies the pager of data-set changes, then the adapter's own ChangeNotifier observers;
     * setupViewPager must have stored the adapter first.
     */
    public final void refreshPager() {
        adapter.notifyDataSetChanged();
        adapter.notifyChanged();
    }

    public final void addFragment(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Log.d(tag, "Under addFragment- " + fragment);
        // Fragments already attached to a FragmentManager are skipped, so re-adding one does not
        // duplicate it; the adapter also stops accepting fragments after three.
        if (!fragment.isAdded()) {
            SubtitlePagerAdapter it = this.adapter;
            if (it != null) {
                it.addFragment(fragment);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        }
    }

    public final void changeFragment(FragmentType to) {
        Intrinsics.checkNotNullParameter(to, "to");
        Log.d(tag, "changeFragment()");
        ViewPager pager;
        // Each target maps to a fixed index: LIST to listPosition (0), MEDIAPLAYER to 1 and SUB to
        // 2. Every branch throws if the pager is not set yet.
        switch (to) {
            case LIST:
                pager = viewPager;
                if (viewPager != null) {
                    pager.setCurrentItem(listPosition);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                    throw null;
                }
            case MEDIAPLAYER:
                pager = viewPager;
                if (viewPager != null) {
                    pager.setCurrentItem(mediaPlayerTab);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                    throw null;
                }
            case SUB:
                pager = viewPager;
                if (viewPager != null) {
                    pager.setCurrentItem(subTitleTab);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                    throw null;
                }
        }

        pager = viewPager;
        if (viewPager != null) {
            Log.d(tag, "changeFragment()-currentItem is " + pager.getCurrentItem());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            throw null;
        }
    }

    public final String getBaseDirPath() {
        // Rebuilds baseDir from the storage helper on every call instead of caching it.
        baseDir = new File(this.fileHelper.getBasePath());
        String path = this.baseDir.getPath();
        Intrinsics.checkNotNullExpressionValue(path, "baseDir.path");
        return path;
    }

    public final int getCurrentPage() {
        // Reads the pager directly, so it depends on setupViewPager having run.
        return viewPager.getCurrentItem();
    }

    public final String getBaseExDirPath() {
        // baseExDir is filled by loadBaseExDir, possibly on another thread; this returns a path
        // only once a value has been stored there.
        String path = this.baseExDir.getPath();
        Intrinsics.checkNotNullExpressionValue(path, "baseExDir.path");
        return path;
    }

    public final LiveData<List<File>> getFileList() {

        return this.fileList;
    }

    public final MediaViewModel getMediaVM() {
        return this.mediaVM;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final LiveData<File> getSelectedFile() {
        return this.selectedFile;
    }

    /**
     * Sets the root file listing, points the subtitle parser at the same base path, then parses
     * the helper's subtitle file. initialized is set only if all of that completes without
     * throwing.
     */
    public final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.fileList.setValue(this.fileHelper.listBaseFiles(context));
        SrtParser helper = this.subTitleHelper;
        if (helper != null) {
            helper.setBasePath(this.fileHelper.getBasePath());
            helper = this.subTitleHelper;
            if (helper != null) {
                helper.parseFile(this.fileHelper.getSubtitleFile());
                this.initialized = true;
                return;
            }

            Intrinsics.throwUninitializedPropertyAccessException("subTitleHelper");
            throw null;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("subTitleHelper");
            throw null;
        }
    }

    public final boolean isFileSelected() {
        return this.fileSelected;
    }

    public final void loadBaseExDir(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // When storage is available, the lookup runs on a new thread and this method returns at
        // once; otherwise baseExDir is set on the calling thread. A null result throws inside that
        // thread and leaves baseExDir unchanged.
        if (StorageHelper.storage.isAvailable()) {
            (new Thread() {
                public void run() {
                    File file = fileHelper.getExternalBaseDir(context);
                    if (file == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    baseExDir = file;
                }
            }).start();
        } else {
            this.baseExDir = new File("");
        }
    }

    public final void setMediaVM(MediaViewModel mediaVM) {
        Intrinsics.checkNotNullParameter(mediaVM, "mediaVM");
        this.mediaVM = mediaVM;
    }

    /**
     * Updates this model's selection first, then lets the MediaViewModel compare the file with its
     * own previous one to set sameFile. fileSelected is set even when no MediaViewModel is
     * attached.
     */
    public final void selectFile(File selectedFile) {
        Intrinsics.checkNotNullParameter(selectedFile, "selectedFile");
        this.selectedFile.setValue(selectedFile);
        MediaViewModel it = this.mediaVM;
        if (it != null) {

            it.setSelectedFile(selectedFile);
        }

        this.fileSelected = true;
    }

    /**
     * The adapter is stored before the fragments are added because addFragment reads it. The
     * pager is assigned last, after the adapter and page listener are attached.
     */
    public final void setupViewPager(ViewPager viewPager, SubtitlePagerAdapter adapter) {
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        this.adapter = adapter;
        // SourceListFragment lands at index 0 and MediaPlayerFragment at index 1, matching
        // listPosition and mediaPlayerTab.
        addFragment(new SourceListFragment());
        addFragment(new MediaPlayerFragment());
        SubtitlePagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }


                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {

                    Log.d(tag, "Page Changed: " + position);
                    onPageIndexChanged(position);
                    // Moving to the list page or page 2 pauses playback; selecting the player page
                    // does not resume it.
                    if (position == listPosition || position == subTitleTab) {
                        MediaViewModel vm = mediaVM;
                        if (vm != null) {
                            vm.pause();
                        }
                    }
                    }
            });
            this.viewPager = viewPager;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    public final void loadFileList(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        // The page in view picks the filter: page 0 uses the storage helper's filter and page 2
        // the subtitle parser's. On the player page the file list is left as it is.
        int page = getCurrentPage();
        if (page == this.listPosition) {
            this.fileList.setValue(this.fileHelper.filterFiles(this.fileHelper.listFiles(file)));
        } else if (page == this.subTitleTab) {
            SrtParser helper = this.subTitleHelper;
            if (helper != null) {
                this.fileList.setValue(helper.filterFiles(this.fileHelper.listFiles(file)));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("subTitleHelper");
                throw null;
            }
        }
    }

    public static final class FileTypes {
        private FileTypes() {
        }

        /**
         * Directories are reported before any extension check. Extensions are matched
         * case-sensitively on the text after the last dot, so movie.mp4 gives video, while
         * MOVIE.MP4 or a name with no dot gives other.
         */
        public final String detectType(File file) {
            Intrinsics.checkNotNullParameter(file, "file");
            String type;
            if (file.isDirectory()) {
                type = "directory";
            } else {
                String extension = FilesKt.getExtension(file);
                switch (extension) {
                    case "avi":
                        type = "video";
                        return type;
                    case "mkv":
                        type = "video";
                        return type;
                    case "mp3":
                        type = "music";
                        return type;
                    case "mp4":
                        type = "video";
                        return type;
                    case "smi":
                        type = "subtitle";
                        return type;
                    case "srt":
                        type = "subtitle";
                        return type;
                    default:
                        type = "other";
                }
            }

            return type;
        }
    }

}
