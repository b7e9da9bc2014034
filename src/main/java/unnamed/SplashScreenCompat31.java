/*
 * Inherits install and setKeepOnScreenCondition unchanged and only passes the activity up to the
 * parent.
 */
package unnamed;

import android.app.Activity;

/**
 * The splash screen from API 31 on: the platform draws it from the launch theme, and the theme swap and the
 * draw hold are the same as below 31.
 */
public final class SplashScreenCompat31 extends SplashScreenCompat {
    public SplashScreenCompat31(Activity activity) {
        super(activity);
    }
}
