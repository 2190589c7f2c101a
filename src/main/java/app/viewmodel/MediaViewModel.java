/*
 * Owns the MediaPlayer and the subtitle cues for playback, and exposes the player, surface,
 * selected file, position and duration as LiveData. A typical flow is setSurfaceHolder, then
 * setMediaSource, which replaces the player and starts an asynchronous prepare. prepareMediaFile
 * follows and attaches a prepared listener that records the duration and starts playback.
 * Subtitles come from prepareTimedText, which parses the selected subtitle file into a static list
 * shared by every instance; updateSubtitle then looks up the cue for a playback position. The
 * sameFile flag, written by both setSelectedFile and setMediaSource, makes prepareMediaFile skip a
 * repeated file.
 */
package app.viewmodel;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.subtitle.model.TimedText;
import app.task.LoadSubtitleTask;
import app.subtitle.srt.SrtParser;

import com.ray.android.srt_media_player.view.ui.common.FragmentType;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MediaViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * Static, so the cues are seen by every MediaViewModel instance. The list is null until
     * setTimedTexts runs, and findSubtitleText throws in that state.
     */
    private static List<? extends TimedText> timedTexts;
    /**
     * True when the last call to setSelectedFile or setMediaSource saw the same file or URI as
     * before; whichever of the two ran last decides the value.
     */
    private boolean sameFile;
    private File blankSubtitleFile;
    private File selectedSub;
    /**
     * URI of the player's current data source. It is recorded only after setDataSource and
     * prepareAsync succeed, so a failed load keeps the old URI and the same URI is treated as new
     * on the next try.
     */
    private Uri mediaUri;
    private SharedViewModel sharedVM;
    private final String tag;
    private MutableLiveData<Integer> currentPosition;
    private MutableLiveData<MediaPlayer> mediaPlayer;
    private MutableLiveData<File> selectedFile;
    private MutableLiveData<SurfaceHolder> surfaceHolder;
    private MutableLiveData<Integer> totalTime;
    /**
     * Used only by prepareTimedText, which calls loadSubtitle on it before the background parse.
     */
    private final SrtParser subtitleHelper;

    public MediaViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        tag = "MediaViewModel";
        currentPosition = new MutableLiveData<>();
        totalTime = new MutableLiveData<>();
        surfaceHolder = new MutableLiveData<>();
        mediaPlayer = new MutableLiveData<>();
        selectedFile = new MutableLiveData<>();
        subtitleHelper = new SrtParser();

        Log.d(tag, "Under Init()");
        // A player exists from construction, so play, pause and the seek methods have an instance
        // to act on before any media source is set.
        mediaPlayer.setValue(new MediaPlayer());
    }

    public final void setCurrentPosition(int position) {
        currentPosition.setValue(position);
    }

    /*
    Looks for the subtitle text that matches the given position in the media.
    */

    private final String findSubtitleText(int currentPosition) {
        // Scans the cues in list order and returns the first whose range strictly contains the
        // position. Both ends are excluded: for a cue from 1000 to 2000, position 1500 matches but
        // 1000 and 2000 do not. Returns an empty string when no cue matches, and throws when no
        // cues have been loaded.
        Log.d(tag, "under findTheText");
        Iterable iterable = getTimedTexts();
        if (iterable != null) {
            Iterator subIterator = iterable.iterator();
            TimedText timedText;
            do {
                if (!subIterator.hasNext()) {
                    return "";
                }
                timedText = (TimedText) subIterator.next();
            } while ((currentPosition <= timedText.getStartTime()) || (currentPosition >= timedText.getEndTime()));
            String text = timedText.getText();
            Intrinsics.checkNotNullExpressionValue(text, "timedText.text");
            return text;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }


    public final LiveData <File> getSelectedFile() {
        return selectedFile;
    }

    public final LiveData <Integer> getTotalTime() {
        return totalTime;
    }

    public final LiveData <MediaPlayer> getMediaPlayer() {
        return mediaPlayer;
    }

    public final List<TimedText> getTimedTexts() {
        // Unchecked cast of the static list. Callers get the stored list itself, so any change
        // they make is seen by later lookups.
        return (List<TimedText>) timedTexts;
    }

    public final LiveData <SurfaceHolder> getSurfaceHolder() {
        return surfaceHolder;
    }


    public final LiveData<Integer> getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Returns null, not false, when the LiveData holds no player, so callers have three states to
     * handle.
     */
    public final Boolean isPlaying() {
        MediaPlayer mediaPlayer = getMediaPlayer().getValue();
        return mediaPlayer != null ? mediaPlayer.isPlaying() : null;
    }

    public final boolean isSameFile() {
        return sameFile;
    }

    /*
    Use it when we want to pause the player.
    */

    public final void pause() {
        Log.d(tag, "MVM - pause() is called");
        MediaPlayer mediaPlayer = this.mediaPlayer.getValue();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Keeps the screen on while playing, then starts or resumes the player; both prepared
     * listeners call this once preparation completes.
     */
    public final void play() {
        Log.d(tag, "MVM - play() is called");
        MediaPlayer mediaPlayer = this.mediaPlayer.getValue();
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.start();
        }
    }

    /**
     * Does nothing for a repeated file. Otherwise it reads the selected file, throwing if none is
     * set, and classifies it by extension. For video or music it sets the audio attributes and
     * registers a prepared listener that stores the duration and starts playback. Directories,
     * subtitles and other types get no listener. The player must already have its data source,
     * which setMediaSource provides. Any exception escapes unchecked through sneakyThrow.
     */
    public final void prepareMediaFile() {
        try {
            Log.d(tag, "under prepareMediaFile()");
            Log.d(tag, "mIsSameFile is " + sameFile);
            if (!sameFile) {
                File it = getSelectedFile().getValue();
                if (it == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    SharedViewModel.FileTypes fileTypes = SharedViewModel.fileTypes;
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    String type = fileTypes.detectType(it);
                    if (type.equals("video")) {
                        Log.d(tag, "under prepareMediaFile()-video");
                        // AudioAttributes needs API 21; below that the video branch sets no audio
                        // type, while the music branch falls back to a stream type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            MediaPlayer player = this.mediaPlayer.getValue();
                            if (player != null) {
                                player.setAudioAttributes((new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
                            }
                        }
                        MediaPlayer playerValue = this.mediaPlayer.getValue();
                        if (playerValue == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            playerValue.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public final void onPrepared(MediaPlayer mp) {
                                    Log.d(tag, "under onPreparedListener()");
                                    if (mp != null) {
                                        // Publishes the duration, in milliseconds, to the
                                        // totalTime LiveData before playback starts.
                                        setTotalTime(mp.getDuration());
                                        Log.d(tag, "mTotalTime is " + totalTime);

                                    }
                                    MediaViewModel.this.play();
                                }
                            });
                        }
                    } else if (type.equals("music")) {
                        Log.d(tag, "under prepareMediaFile()-music");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            MediaPlayer player = this.mediaPlayer.getValue();
                            if (player != null) {
                                player.setAudioAttributes((new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                            }
                        } else {
                            MediaPlayer player = getMediaPlayer().getValue();
                            if (player != null) {
                                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                        }
                        MediaPlayer player = getMediaPlayer().getValue();
                        if (player != null) {
                            // setMediaSource has already started an asynchronous prepare; music
                            // plays once it is ready, as video does.
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public final void onPrepared(MediaPlayer mp) {
                                    setTotalTime(mp.getDuration());
                                    MediaViewModel.this.play();
                                }
                            });
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The view model's own parser first gets loadSubtitle, then a LoadSubtitleTask parses the same
     * file on a background thread. get() blocks the calling thread until that parse finishes, so
     * the cues are stored by the time this returns. Throws if setSelectedSubFile was never called.
     * Interruption or failure inside the task escapes unchecked through sneakyThrow.
     */
    public final void prepareTimedText() {
        try {
            Log.d(this.tag, "prepareTimedText()");
            SrtParser helper = this.subtitleHelper;
            File temp = this.selectedSub;
            if (temp != null) {
                helper.loadSubtitle(temp);

                temp = this.selectedSub;
                if (temp != null) {
                    LoadSubtitleTask loadTask = new LoadSubtitleTask(temp);

                    List<? extends TimedText> result = loadTask.execute().get();
                    Intrinsics.checkNotNullExpressionValue(result, "loadTask.execute().get()");
                    // Stores a copy, replacing any earlier cues for every instance.
                    setTimedTexts(result);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("selectedSub");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("selectedSub");
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Releases the player and then calls onCleared directly. The LiveData keeps the released
     * instance until setMediaSource puts a new player in its place.
     */
    public final void releasePlayer() {
        MediaPlayer mediaPlayer = this.mediaPlayer.getValue();
        if (mediaPlayer != null) {
            Log.d(tag, "MediaVM- destroy() is called");
            mediaPlayer.setScreenOnWhilePlaying(false);
            mediaPlayer.release();


            onCleared();
        }
    }

    /*
    Use it when we want to stop the player.
    The difference between stop() and pause() is when using pause() we can resume from the same point we paused but if we use stop() we can't resume.
    */

    public final void stopPlayer() {
        // reset after stop returns the player to its idle state, so it needs a data source and a
        // new prepare before it can play again.
        MediaPlayer mediaPlayer = getMediaPlayer().getValue();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * A URI equal to the last one only sets sameFile. Any other URI releases the held player,
     * replaces it with a fresh one and starts an asynchronous prepare.
     */
    public final void setMediaSource(Context context, Uri newURI) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(newURI, "newURI");
            Log.d(tag, "Under SetMediaPlayer()");
            // The blank subtitle path is built from the package name and is used in this method
            // only for the log line.
            blankSubtitleFile = new File("android.resource://" + context.getPackageName() + "/raw/blank");
            if (blankSubtitleFile != null) {
                Log.d(tag, "blank path " + blankSubtitleFile.getAbsolutePath());
                // Compares against the last loaded URI. mediaUri is null at first, so the first
                // call always takes the new-file path.
                if (!Intrinsics.areEqual(mediaUri, newURI)) {
                    // the file is a new file
                    sameFile = false;

                    MediaPlayer player = this.mediaPlayer.getValue();
                    if (player != null) {
                        // release the current player, in whatever state, and replace it with a new one
                        player.release();
                        this.mediaPlayer.setValue(new MediaPlayer());
                    }
                    MediaPlayer newPlayer = this.mediaPlayer.getValue();
                    if (newPlayer == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // Each step reads the LiveData again so it acts on the instance just stored.
                    // setDisplay takes whatever SurfaceHolder is held at this moment, so video
                    // shows on a surface only if setSurfaceHolder ran before this call.
                    newPlayer.setDataSource(context, newURI);
                    newPlayer = this.mediaPlayer.getValue();
                    if (newPlayer == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    newPlayer.setDisplay(this.getSurfaceHolder().getValue());
                    newPlayer = this.mediaPlayer.getValue();
                    if (newPlayer == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    newPlayer.prepareAsync();
                    // Recorded only after the calls above succeed; if setDataSource throws, the
                    // same URI goes through the new-file path on the next call.
                    mediaUri = newURI;
                    Log.d(tag, "Under SetMediaPlayer() - new file");
                } else {
                    Log.d(tag, "Under SetMediaPlayer() - same file");
                    // The file is the same file
                    sameFile = true;
                    Boolean playVideo = isPlaying();
                    if (playVideo != null) {
                        playVideo.booleanValue();
                    }
                }
                Log.d(tag, "mIsSameFile is " + sameFile);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("blankSubtitleFile");
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Moves 10000 ms back from the current position; for example, at 25000 ms the player seeks to
     * 15000. Nothing happens when no player is held.
     */
    public final void seekBackward() {
        MediaPlayer mediaPlayer = this.mediaPlayer.getValue();
        MediaPlayer player;
        if (mediaPlayer != null) {
            player = this.mediaPlayer.getValue();
            if (player == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                mediaPlayer.seekTo(player.getCurrentPosition() - 10000);
            }
        }
    }

    /**
     * Moves 10000 ms ahead: at 25000 ms the player seeks to 35000. Nothing happens when no player
     * is held.
     */
    public final void seekForward() {

        MediaPlayer mediaPlayer = this.mediaPlayer.getValue();
        MediaPlayer player;
        if (mediaPlayer != null) {
            player = this.mediaPlayer.getValue();

            if (player == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                mediaPlayer.seekTo(player.getCurrentPosition() + 10000);
            }
        }
    }

    /**
     * sameFile is true only if the new file equals the previous value; the first call compares
     * against null, so it is false.
     */
    public final void setSelectedFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.sameFile = Intrinsics.areEqual(this.selectedFile.getValue(), file);
        this.selectedFile.setValue(file);
    }

    /**
     * Only stores the file; prepareTimedText reads it later and throws if this was never called.
     */
    public final void setSelectedSubFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        Log.d(this.tag, "setSelectedSubFile() is called");
        Log.d(this.tag, "setSelectedSubFile() - file is - " + file.getPath());
        this.selectedSub = file;
    }

    /**
     * Back-reference used by changeFragment, which throws until this has been set.
     */
    public final void setSharedVM(SharedViewModel svm) {
        Intrinsics.checkNotNullParameter(svm, "svm");
        Log.d(this.tag, "setSharedVM() is called");
        this.sharedVM = svm;
    }

    public final void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        Intrinsics.checkNotNullParameter(surfaceHolder, "surfaceHolder");
        this.surfaceHolder.setValue(surfaceHolder);
    }

    /**
     * The static list is replaced, not appended to, so cues from an earlier subtitle file are
     * dropped for all instances.
     */
    public final void setTimedTexts(List<? extends TimedText> newTimedTexts) {
        Intrinsics.checkNotNullParameter(newTimedTexts, "newTimedTexts");
        Log.d(this.tag, "underSetTimedText()- " + (timedTexts != null ? timedTexts.size() : null));
        timedTexts = copyTimedTexts(newTimedTexts);
        Log.d(this.tag, "underSetTimedText()- " + (timedTexts != null ? timedTexts.size() : null));
    }

    private final void setTotalTime(int totalTime) {
        this.totalTime.setValue(totalTime);
    }

    /**
     * Logged wrapper over findSubtitleText; returns an empty string when no cue covers the
     * position.
     */
    public final String updateSubtitle(int currentPosition) {
        Log.d(this.tag, "under updateSubtitle");
        return findSubtitleText(currentPosition);
    }

    /**
     * Delegates page switching to the SharedViewModel set through setSharedVM.
     */
    public final void changeFragment(FragmentType to) {
        Intrinsics.checkNotNullParameter(to, "to");
        SharedViewModel it = this.sharedVM;
        if (it != null) {
            it.changeFragment(to);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sharedVM");
            throw null;
        }
    }

    /**
     * Shallow copy into a new ArrayList. Later changes to the source list do not reach the stored
     * cues, but the TimedText objects themselves are shared.
     */
    public final List<TimedText> copyTimedTexts(List<? extends TimedText> source) {
        Intrinsics.checkNotNullParameter(source, "source");
        List dest = new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();

            dest.add((TimedText) item);
        }
        return dest;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is rethrown unchanged,
        // not wrapped. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e) so the compiler sees the method end.
        throw (T) thrown;
    }

}
