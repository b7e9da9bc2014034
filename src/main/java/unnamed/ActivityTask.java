/*
 * A Runnable that keeps the activity until it runs, then has it re-read the keyboard insets and
 * send them.
 */
package unnamed;

import xyz.nordalio.app.MainActivity;

/** Posted after the insets listener is set (id 0): refreshes the IME insets. */
public final class ActivityTask implements Runnable {
    private final MainActivity activity;

    public ActivityTask(int id, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshImeInsets();
    }
}
