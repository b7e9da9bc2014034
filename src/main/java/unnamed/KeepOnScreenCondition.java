/*
 * Passed to SplashScreenCompat.setKeepOnScreenCondition. Because it answers false, that class's
 * pre-draw listener removes itself on the first frame.
 */
package unnamed;

/** The splash screen's keep-on-screen condition (id 5): nothing keeps the splash, so it always answers false. */
public final class KeepOnScreenCondition {
    public KeepOnScreenCondition(int id) {
    }

    public boolean shouldKeepOnScreen() {
        return false;
    }
}
