/*
 * Reads a view's root window insets and wraps them in a WindowInsetsSnapshot built on
 * WindowInsetsCompat.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public final class RootInsets {
    private RootInsets() {
    }

    /** null while the view has no insets, as before it is attached. */
    public static WindowInsetsSnapshot getRootWindowInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        // No snapshot is made when the view has no root insets. The caller gets null and must
        // check for it.
        return insets == null ? null : new WindowInsetsSnapshot(WindowInsetsCompat.toWindowInsetsCompat(insets));
    }
}
