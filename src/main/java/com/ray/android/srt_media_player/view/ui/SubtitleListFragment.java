/*
 * Lists files from the activity-scoped SharedViewModel so the user can browse folders and pick a
 * subtitle file for the media player. onActivityCreated creates the adapter and then wires the
 * list and the three folder buttons. onResume loads the banner and reopens the folder of the
 * selected file, or the base folder when nothing is selected. Choosing a subtitle requests the
 * player fragment at once and posts a task that, 2.5 seconds later, stores the file in the
 * activity-scoped MediaViewModel, starts timed-text preparation and requests the player again.
 * View lookups go through a per-view cache that is emptied in onDestroyView.
 */
package com.ray.android.srt_media_player.view.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.player.core.ViewIds;
import app.subtitle.model.TimedText;
import app.ui.adapter.FileListAdapter;
import app.task.BackPressedListener;
import app.task.PositionListener;
import app.task.TimedTextListener;
import app.viewmodel.MediaViewModel;
import app.viewmodel.SharedViewModel;
import com.ray.android.srt_media_player.R;
import com.ray.android.srt_media_player.view.ui.common.AdBannerHelper;
import com.ray.android.srt_media_player.view.ui.common.FragmentType;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class SubtitleListFragment extends Fragment implements PositionListener, View.OnClickListener, TimedTextListener, BackPressedListener {

    private final String TAG = "SubtitleListFragment";
    /**
     * Per-instance flag that limits the SD card warning toast to one showing for the life of this
     * fragment instance.
     */
    private boolean toastShown = false;

    private FileListAdapter adapter;

    /**
     * Maps view ids to views that have already been looked up; created lazily and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;

    /**
     * Resolved on first use with the activity as owner, so the same SharedViewModel instance is
     * shared with the activity's other fragments.
     */
    private final Lazy<SharedViewModel> viewModel = LazyKt.lazy(new Function0<SharedViewModel>() {
        @Override
        public final SharedViewModel invoke() {
            return new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        }
    });
    /**
     * Activity-scoped like viewModel and also resolved lazily, so it must first be touched while
     * the fragment is attached.
     */
    private final Lazy<MediaViewModel> mediaViewModel = LazyKt.lazy(new Function0<MediaViewModel>() {
        @Override
        public final MediaViewModel invoke() {
            return new ViewModelProvider(getActivity()).get(MediaViewModel.class);
        }
    });

    private SharedViewModel getViewModel() {
        return viewModel.getValue();
    }

    private MediaViewModel getMediaViewModel() {
        return mediaViewModel.getValue();
    }

    // split from list
    private void setupList() {
        Log.d(TAG, "init is called");

        // Needs initAdapter to have run first; the rows shown are whatever file list the shared
        // model already holds.
        adapter.updateList(getViewModel().getFileList().getValue());
        adapter.setPositionListener(this);

        // getView() is non-null here because onActivityCreated follows onCreateView; otherwise the
        // lookup returns null and setAdapter throws.
        RecyclerView listView = (RecyclerView) findCachedViewById(ViewIds.reyclerList);

        // Recycler items
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        findCachedViewById(ViewIds.movie_folder).setOnClickListener(this);
        findCachedViewById(ViewIds.home_folder).setOnClickListener(this);
        findCachedViewById(ViewIds.ex_card_folder).setOnClickListener(this);
    }

    // Refresh the List
    private void refreshList() {
        Log.d(TAG, "refreshList is called");

        // onResume calls this unconditionally; with no file selected yet, the base folder is shown.
        File selected = getViewModel().getSelectedFile().getValue();
        // A selected "/a/b/sub.srt" reopens "/a/b".
        final File previousDir = selected != null ? selected.getParentFile() : new File(getViewModel().getBaseDirPath());
        // The file URI round trip yields an absolute File for the chosen folder.
        URI uri = previousDir.toURI();
        openDirectory(new File(uri));

        adapter.updateList(getViewModel().getFileList().getValue());
        adapter.notifyDataSetChanged();
    }

    private void openDirectory(File file) {
        getViewModel().loadFileList(file);
    }

    private void loadSubtitle(File file) {
        // Runs inside the delayed task: the chosen subtitle is stored on the media model, and only
        // then is timed-text preparation started.
        getMediaViewModel().setSelectedSubFile(file);
        getMediaViewModel().prepareTimedText();
    }

    private void changeFragment(FragmentType sel) {
        getViewModel().changeFragment(sel);
    }

    private String getFileType(File file) {
        return SharedViewModel.fileTypes.detectType(file);
    }

    // Loads the subtitle and switches to the player after a delay
    private void scheduleSubtitlePlayback(File file){
        // Resolved now, while attached: the delayed task may run after the activity is gone.
        getMediaViewModel();
        // Runs on the calling thread's Looper after 2500 ms; it both loads the subtitle and
        // requests the player fragment again.
        Runnable r = new Runnable() {
            @Override public void run() {
                loadSubtitle(file);
                changeFragment(FragmentType.MEDIAPLAYER);
            }
        };

        Looper myLooper = Looper.myLooper();
        // On a thread with no Looper, nothing is posted, and the subtitle is then never loaded.
        if (myLooper != null) {
            new Handler(myLooper).postDelayed(r, 2500L);
        }
    }

    // Manage View specific behavior
    @Override public void onPositionChanged(int position) {
        // The tapped position is used as an index into the model's current file list.
        List<File> fileList = getViewModel().getFileList().getValue();
        final File file = fileList.get(position);
        Log.d(TAG, "It is a subtitle file " + file.getPath());
        String ftype = getFileType(file);

        // Only "subtitle" and "directory" are acted on; any other type string matches no case and
        // the tap is ignored.
        switch(ftype) {
            case "subtitle":
                // launch media player with a subtitle file
                Log.d(TAG, "It is a subtitle file " +file.getPath());
                scheduleSubtitlePlayback(file);
                // This switch is requested immediately, before the delayed task has stored the
                // subtitle.
                changeFragment(FragmentType.MEDIAPLAYER);
                break;
            case "directory":
                Log.d(TAG, "It is directory");
                // An unreadable folder is only logged, and the list stays as it was.
                if (file.canRead() ) {
                    openDirectory(file);
                    // Tied to the view lifecycle owner, so updates stop when this view is
                    // destroyed; each change replaces the adapter's data and redraws every row.
                    getViewModel().getFileList().observe(getViewLifecycleOwner(), new Observer<List<? extends File>>() {
                        @Override
                        public final void onChanged(List<? extends File> list) {

                            adapter.updateList(list);
                            adapter.notifyDataSetChanged();	// Refresh for updated dataList
                        }
                    });
                } else {
                    Log.d(TAG, "Failed to read");
                }
                break;
        }
    }

    // Callback of TimedText loading
    @Override
    public void onTimedTextsLoaded(List<? extends TimedText> timedtexts) {
        // Only logs the count; the list must be non-null because size() is called on it.
        Log.d(TAG, "under processFinished - " + timedtexts.size());
    }

    private void initAdapter() {
        Log.d(TAG, "initAdapter is called");

        // Must run before setupList, which uses the adapter immediately.
        adapter = new FileListAdapter(getContext(), R.layout.row_each_directory);
    }

    // Create the UI
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView is called");
        return inflater.inflate(R.layout.list, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated is called");
        super.onActivityCreated(savedInstanceState);

        initAdapter();
        setupList();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume is called");

        super.onResume();
        // The banner is loaded on every resume and torn down in onDestroyView.
        AdBannerHelper.INSTANCE.loadBanner(this.getView(), this.getContext(), (LinearLayout) findCachedViewById(ViewIds.banner_container));
        // Runs on every resume, so the list is rebuilt from the model each time the fragment comes
        // back.
        refreshList();
    }

    @Override
    public void onDestroyView() {
        AdBannerHelper.INSTANCE.destroyBanner();
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    // Back presses are always consumed here
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Buttons are identified by instance identity against the cached views that setupList
        // registered.
        if (view == findCachedViewById(ViewIds.movie_folder)) {
            // Movies is a fixed subfolder of the base path, e.g. a base of "/x" gives "/x/Movies".
            this.openDirectory(new File(this.getViewModel().getBaseDirPath() + "/Movies"));

            this.adapter.updateList(this.getViewModel().getFileList().getValue());
            this.adapter.notifyDataSetChanged();

        } else if (view == this.findCachedViewById(ViewIds.home_folder)) {
            this.openDirectory(new File(this.getViewModel().getBaseDirPath()));

            this.adapter.updateList(this.getViewModel().getFileList().getValue());
            this.adapter.notifyDataSetChanged();

        } else if (view == this.findCachedViewById(ViewIds.ex_card_folder)) {
            final File newDir = new File(this.getViewModel().getBaseExDirPath());

            String path = newDir.getPath();
            // An external path inside the base path means no separate card was found; the user is
            // warned once and the button is relabelled, yet the folder is still opened below.
            if (path.startsWith(this.getViewModel().getBaseDirPath())) {
                if (!this.toastShown) {
                    Toast.makeText(getContext(), "Sorry, SD Card was not readable", Toast.LENGTH_SHORT).show();
                    this.toastShown = true;

                }

                Button button = (Button)this.findCachedViewById(ViewIds.ex_card_folder);
                button.setText("Download");
            }

            this.openDirectory(newDir);
            this.adapter.updateList(this.getViewModel().getFileList().getValue());
            this.adapter.notifyDataSetChanged();
        }

    }

    public void clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    // Caches views looked up by id within the fragment's view
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A miss, including a cached null, triggers a fresh lookup in the current root view;
        // before the view exists or after it is gone, null is returned and nothing is cached.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
