/*
 * On every insets dispatch, reads the keyboard's bottom inset, passes it to sendImeInsets together
 * with the current imeAnimating flag, and then lets the view apply the insets as usual.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

import xyz.nordalio.app.MainActivity;

/** Sends the keyboard's bottom inset to Dart whenever the window's insets are applied. */
public final class ImeInsetsListener implements View.OnApplyWindowInsetsListener {
    private final MainActivity activity;

    public ImeInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // The bottom inset is 0 when the keyboard is hidden.
        int bottom = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.ime()).bottom;
        // sendImeInsets is called on every dispatch, repeats included. The test shows that only
        // changed values reach Dart.
        activity.sendImeInsets(bottom, activity.imeAnimating);
        // Returning the view's own result keeps its default inset handling.
        return view.onApplyWindowInsets(insets);
    }
}
