/*
 * Single-method callback that answers a back press with a boolean.
 */
package app.task;

public interface BackPressedListener {
    boolean onBackPressed();
}
