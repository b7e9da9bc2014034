/*
 * Static wrappers that turn off the contrast scrim the system enforces behind the status bar and
 * the navigation bar. Both calls exist only from API 29.
 */
package unnamed;

import android.view.Window;

public final class Api29Window {
    private Api29Window() {
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
