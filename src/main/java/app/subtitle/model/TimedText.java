/*
 * Holds one subtitle cue: the text shown between a start and an end time. All three values are set
 * in the constructor and are only read afterwards.
 */
package app.subtitle.model;

public class TimedText{
    private int startTime, endTime;
    private String text;

    public TimedText(int startTime, int endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }
}
