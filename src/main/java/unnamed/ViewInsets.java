/*
 * Sets a view's insets listener. A view holds only one, so this replaces any earlier listener.
 */
package unnamed;

import android.view.View;

public final class ViewInsets {
    private ViewInsets() {
    }

    /** null removes the listener. */
    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
