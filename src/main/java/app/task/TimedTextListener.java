/*
 * Callback that receives a loaded list of TimedText cues, the form LoadSubtitleTask hands over on
 * completion.
 */
package app.task;

import app.subtitle.model.TimedText;

import java.util.List;

public interface TimedTextListener {
    void onTimedTextsLoaded(List<? extends TimedText> timedTexts);
}
