/*
 * Callback that receives an integer position through its one method.
 */
package app.task;

public interface PositionListener {
    void onPositionChanged(int position);
}
