/*
 * Holds a WindowInsetsCompat in a public final field. RootInsets creates one only when insets
 * exist.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

/** A view's window insets at one moment. */
public final class WindowInsetsSnapshot {
    public final WindowInsetsCompat impl;

    public WindowInsetsSnapshot(WindowInsetsCompat impl) {
        this.impl = impl;
    }
}
