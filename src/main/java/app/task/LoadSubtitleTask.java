/*
 * Parses one subtitle file off the main thread with an AsyncTask. doInBackground has its own
 * SrtParser read the file's lines, parse them into entries and return the resulting TimedText
 * list. onPostExecute then runs on the main thread, logs, and hands the list to the listener if
 * one is held. Each task creates its own parser, so parsed state is not shared between tasks.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import app.subtitle.model.TimedText;
import app.subtitle.srt.SrtParser;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class LoadSubtitleTask extends AsyncTask<Void, Void, List<? extends TimedText>> {

    private TimedTextListener listener;
    private final String tag = "MyTaskInAsync";
    private File subFile;
    private SrtParser helper;

    public LoadSubtitleTask(File subFile) {
        super();
        Intrinsics.checkNotNullParameter(subFile, "subFile");
        this.subFile = subFile;
        this.helper = new SrtParser();
    }

    protected List<TimedText> doInBackground(Void... voids) {
        Intrinsics.checkNotNullParameter(voids, "voids");
        // Order matters: readLines feeds parseEntries, and getTimedTexts returns what that parse
        // stored in the helper.
        this.helper.parseEntries(this.helper.readLines(this.subFile));
        return this.helper.getTimedTexts();
    }

    protected void onPostExecute(List<? extends TimedText> result) {
        Intrinsics.checkNotNullParameter(result, "result");
        Log.d(this.tag, "Testing - OnPostExecute");
        if (this.listener != null) {
            this.listener.onTimedTextsLoaded(result);
        }
    }
}
