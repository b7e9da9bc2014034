/*
 * Wraps the API 30 call that stops the window fitting its content inside the system bars.
 */
package unnamed;

import android.view.Window;

public final class Api30Window {
    private Api30Window() {
    }

    public static void disableDecorFitting(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
