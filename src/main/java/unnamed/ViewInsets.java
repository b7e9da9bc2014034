package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewInsets {
    /** Animators of views, by view; nothing in this app animates one. */
    public static final WeakHashMap animatorMap = new WeakHashMap<>();

    private ViewInsets() {
    }

    /** null removes the listener. */
    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
