/*
 * install and setKeepOnScreenCondition are used in that order. The first swaps the theme before
 * the activity is created. The second needs the content view to exist, and holds its drawing until
 * the condition lets go.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import xyz.nordalio.app.R;

/** The splash screen below API 31: the launch theme's window background is the splash. */
public class SplashScreenCompat {
    public final Activity activity;

    public SplashScreenCompat(Activity activity) {
        this.activity = activity;
    }

    /** Swaps the launch theme for the normal one; called before super.onCreate. */
    public void install() {
        activity.setTheme(R.style.NormalTheme);
    }

    /** Holds drawing of the content view while the condition says so. */
    public void setKeepOnScreenCondition(KeepOnScreenCondition condition) {
        // findViewById returns null until the activity's content exists, so this must be called
        // after that. A null would throw on the next line.
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning false skips this frame's draw. The listener stays registered and asks
                // again before the next frame.
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                // Once the condition is false the listener removes itself, so later frames skip
                // the check. With KeepOnScreenCondition this happens on the first frame.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
