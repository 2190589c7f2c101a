/*
 * Shows a browsable file list taken from the activity-scoped SharedViewModel and lets the user
 * move between folders or pick a video. Once the view exists, setupList builds the adapter and
 * wires the three folder buttons. Each navigation asks the model to load a folder and then copies
 * the model's current file list into the adapter. Picking a video stores it as the selected file
 * and requests the media player fragment. On resume, a previously selected file makes the list
 * reopen that file's folder; view lookups go through a per-view cache that is emptied when the
 * view is destroyed.
 */
package com.ray.android.srt_media_player.view.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.player.core.ViewIds;
import app.ui.adapter.FileListAdapter;
import app.task.PositionListener;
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

public final class SourceListFragment extends Fragment implements PositionListener, View.OnClickListener {
	private final String TAG = "SourceListFragment";

	private FileListAdapter adapter;

	// Get Shared View Model
	private final Lazy<SharedViewModel> viewModel = LazyKt.lazy(new Function0<SharedViewModel>() {
		@Override
		public final SharedViewModel invoke() {
			return new ViewModelProvider(getActivity()).get(SharedViewModel.class);
		}
	});

	/**
	 * Per-instance flag that limits the SD card warning toast to one showing, however often the
	 * button is pressed.
	 */
	private boolean toastShown = false;

	/**
	 * Maps view ids to views that have already been looked up; created lazily by
	 * findCachedViewById and emptied in onDestroyView.
	 */
	private HashMap viewCache;

	private SharedViewModel getViewModel() {
		return viewModel.getValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdBannerHelper.INSTANCE.loadBanner(getView(), getContext(), (LinearLayout) findCachedViewById(ViewIds.banner_container));

		LiveData<File> selectedFile = getViewModel().getSelectedFile();
		// Guards refreshList, which needs a selected file; with nothing selected, the list keeps
		// what setupList loaded.
		if ((selectedFile != null ? selectedFile.getValue() : null) != null) {
			// to show the same directory of the movie when returning
			refreshList();
		}
	}

	// Called from onActivityCreated()
	private void setupList() {
		// The shared model is initialized only once, so returning here keeps its existing state.
		if (!getViewModel().isInitialized()) { getViewModel().initialize(getContext()); }

		adapter = new FileListAdapter(getContext(), R.layout.row_each_directory);
		// Seeds the adapter with whatever list the model holds now; later changes arrive only
		// through explicit updateList calls or the directory observer.
		adapter.updateList(getViewModel().getFileList().getValue());
		adapter.setPositionListener(this);

		getViewModel().loadBaseExDir(getContext());

		// getView() is non-null here because onActivityCreated runs after onCreateView; earlier,
		// the lookup would return null and setAdapter would throw.
		RecyclerView listView = (RecyclerView) findCachedViewById(ViewIds.reyclerList);
		listView.setAdapter(adapter);
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));

		((Button) findCachedViewById(ViewIds.movie_folder)).setOnClickListener(this);
		((Button) findCachedViewById(ViewIds.home_folder)).setOnClickListener(this);
		((Button) findCachedViewById(ViewIds.ex_card_folder)).setOnClickListener(this);
	}

	private void refreshList() {
		// Precondition: a file is selected, which onResume checks. Converting the parent folder to
		// a file URI and back gives an absolute File for that folder.
		File parentFile = getViewModel().getSelectedFile().getValue().getParentFile();
		URI previousDir = parentFile.toURI();

		openDirectory(new File(previousDir));

		adapter.updateList(getViewModel().getFileList().getValue());
		adapter.notifyDataSetChanged();
	}

	private void openDirectory(File newDir) {
		getViewModel().loadFileList(newDir);
	}

	// Manage View specific behavior
	@Override
	public void onPositionChanged(int position) {
		// The tapped position is used as an index into the model's current file list.
		final File selected = getViewModel().getFileList().getValue().get(position);
		String ftype = SharedViewModel.fileTypes.detectType(selected);

		// Only "video" and "directory" are acted on; any other type string matches no case and the
		// tap is ignored.
		switch (ftype) {
			case "video":
				Log.d(TAG, "It is a video file");
				// The selection stored here is also what onResume later uses to reopen this
				// folder.
				getViewModel().selectFile(selected);
				changeFragment(FragmentType.MEDIAPLAYER);
				break;
			case "directory":
				Log.d(TAG, "It is directory");
				// An unreadable folder is only logged, and the list stays as it was.
				if (selected.canRead()) {
					openDirectory(selected);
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

	// Create the UI
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView is called");
		return inflater.inflate(R.layout.list, container, false);
	}

	// Now View is built. Can launch adapter
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated is called");
		super.onActivityCreated(savedInstanceState);
		setupList();
	}

	@Override
	public void onDestroyView() {
		AdBannerHelper.INSTANCE.destroyBanner();
		super.onDestroyView();
		clearFindViewByIdCache();
	}

	@Override
	public void onClick(View aView) {
		// Buttons are identified by instance identity against the cached views, so the cache must
		// hold the same views that setupList registered.
		if (aView == findCachedViewById(ViewIds.movie_folder)) {
			// Movies is a fixed subfolder of the base path, e.g. a base of "/x" gives "/x/Movies".
			openDirectory(new File(getViewModel().getBaseDirPath() + "/Movies"));

			adapter.updateList(getViewModel().getFileList().getValue());
			adapter.notifyDataSetChanged();
		} else if (aView == findCachedViewById(ViewIds.home_folder)) {
			openDirectory(new File(getViewModel().getBaseDirPath()));

			adapter.updateList(getViewModel().getFileList().getValue());
			adapter.notifyDataSetChanged();
		} else if (aView == findCachedViewById(ViewIds.ex_card_folder)) {
			final File newDir = new File(getViewModel().getBaseExDirPath());

			String path = newDir.getPath();

			// Some functions are not available in emulator
			if (path.startsWith(getViewModel().getBaseDirPath())) {
				if (!toastShown) {
					Toast.makeText(getContext(), "Sorry, SD Card was not readable", Toast.LENGTH_SHORT).show();
					toastShown = true;
				}
				Button button = (Button) findCachedViewById(ViewIds.ex_card_folder);
				button.setText("Download");
			}
			openDirectory(newDir);

			adapter.updateList(getViewModel().getFileList().getValue());
			adapter.notifyDataSetChanged();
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

	/**
	 * Singleton that holds a fixed column count of 3.
	 */
	public static final class ColumnConfig {
		private static final int COLUMN_COUNT = 3;
		public static final ColumnConfig INSTANCE = new ColumnConfig();

		private ColumnConfig() {}

		public final int getColumnCount() {
			return COLUMN_COUNT;
		}
	}

	private void changeFragment(FragmentType sel) {
		// Fragment switching is requested through the shared model rather than done here.
		getViewModel().changeFragment(sel);
	}
}
