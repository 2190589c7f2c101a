/*
 * Runs the player page. It joins the two activity-scoped view models on creation, gives the video
 * surface to MediaViewModel, wires the four buttons to it and prepares the selected file on each
 * resume. A main-thread runnable reads the player position every 200 ms while resumed and stores
 * it in MediaViewModel. The page observes that position and the total time to update the clock,
 * the play button label and the subtitle line. The subtitle button adds the subtitle page through
 * SharedViewModel.
 */
package com.ray.android.srt_media_player.view.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.MediaViewModel;
import app.viewmodel.SharedViewModel;
import com.ray.android.srt_media_player.R;
import com.ray.android.srt_media_player.view.ui.common.FragmentType;

import java.io.File;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Plays the selected video and shows the subtitle line of the current position. Both view models
 * are activity-scoped; this page joins them, so a file picked on the list reaches the player.
 */
public final class MediaPlayerFragment extends Fragment implements View.OnClickListener {
	private final String TAG = "MediaPlayerFragment";
	/**
	 * Poll period in ms; the clock and subtitle trail the player by at most about this long.
	 */
	private static final long POSITION_INTERVAL = 200L;

	/**
	 * Lazy, so the provider is asked on first use in onCreate, when getActivity() is no longer
	 * null.
	 */
	private final Lazy<SharedViewModel> viewModel = LazyKt.lazy(new Function0<SharedViewModel>() {
		@Override
		public final SharedViewModel invoke() {
			return new ViewModelProvider(getActivity()).get(SharedViewModel.class);
		}
	});

	private final Lazy<MediaViewModel> mediaViewModel = LazyKt.lazy(new Function0<MediaViewModel>() {
		@Override
		public final MediaViewModel invoke() {
			return new ViewModelProvider(getActivity()).get(MediaViewModel.class);
		}
	});

	// Follows the player's position while this page is resumed
	private final Handler positionHandler = new Handler(Looper.getMainLooper());
	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			// A player that is still preparing has no position to read.
			if (Boolean.TRUE.equals(getMediaViewModel().isPlaying())) {
				// Only a playing player is read, so the stored position holds still while paused.
				getMediaViewModel().setCurrentPosition(getMediaViewModel().getMediaPlayer().getValue().getCurrentPosition());
			}
			// Reposts every time, even when nothing was read, so polling runs until onPause
			// removes it.
			positionHandler.postDelayed(this, POSITION_INTERVAL);
		}
	};

	private SharedViewModel getViewModel() {
		return viewModel.getValue();
	}

	private MediaViewModel getMediaViewModel() {
		return mediaViewModel.getValue();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Joined as soon as the pager creates this page, before any file is selected
		getViewModel().setMediaVM(getMediaViewModel());
		getMediaViewModel().setSharedVM(getViewModel());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView is called");
		return inflater.inflate(R.layout.media_player, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMediaViewModel().setSurfaceHolder(((SurfaceView) requireView().findViewById(R.id.video_surface)).getHolder());

		requireView().findViewById(R.id.play_pause).setOnClickListener(this);
		requireView().findViewById(R.id.seek_backward).setOnClickListener(this);
		requireView().findViewById(R.id.seek_forward).setOnClickListener(this);
		requireView().findViewById(R.id.subtitle_select).setOnClickListener(this);

		// Tied to the view lifecycle, so the observers go with the view and are not doubled when
		// the view is made again.
		getMediaViewModel().getTotalTime().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public final void onChanged(Integer totalTime) {
				((TextView) requireView().findViewById(R.id.total_time)).setText(formatTime(totalTime));
			}
		});
		getMediaViewModel().getCurrentPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public final void onChanged(Integer position) {
				showPosition(position);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pager resumes only the page shown, so this runs each time the player page shows.
		if (getViewModel().isFileSelected()) {
			File file = getMediaViewModel().getSelectedFile().getValue();
			getMediaViewModel().setMediaSource(getContext(), Uri.fromFile(file));
			getMediaViewModel().prepareMediaFile();
		}
		positionHandler.post(positionUpdater);
	}

	@Override
	public void onPause() {
		// Removed before super.onPause, so the self-posting runnable stops while the page is
		// hidden.
		positionHandler.removeCallbacks(positionUpdater);
		super.onPause();
	}

	private void showPosition(int position) {
		((TextView) requireView().findViewById(R.id.current_time)).setText(formatTime(position));
		((Button) requireView().findViewById(R.id.play_pause)).setText(Boolean.TRUE.equals(getMediaViewModel().isPlaying()) ? "Pause" : "Play");
		// No subtitle text until a subtitle list is loaded
		if (getMediaViewModel().getTimedTexts() != null) {
			((TextView) requireView().findViewById(R.id.subtitle_text)).setText(getMediaViewModel().updateSubtitle(position));
		}
	}

	private static String formatTime(int millis) {
		// Minutes don't wrap at 60: 60000 ms gives 01:00, and 3725000 ms gives 62:05.
		return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.play_pause) {
			// The toggle follows the view model's play state, not the button text.
			if (Boolean.TRUE.equals(getMediaViewModel().isPlaying())) {
				getMediaViewModel().pause();
			} else {
				getMediaViewModel().play();
			}
		} else if (id == R.id.seek_backward) {
			getMediaViewModel().seekBackward();
		} else if (id == R.id.seek_forward) {
			getMediaViewModel().seekForward();
		} else if (id == R.id.subtitle_select) {
			// The subtitle page is added first and the page switch asked for after, so it exists
			// when the pager is told to show it.
			getViewModel().addFragment(new SubtitleListFragment());
			getMediaViewModel().changeFragment(FragmentType.SUB);
		}
	}
}
