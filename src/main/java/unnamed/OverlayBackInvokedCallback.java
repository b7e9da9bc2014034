/*
 * Adapts the platform OnBackInvokedCallback to the same sendBack path that
 * RecoveryBackPressedCallback uses, so both API paths send the same onBack message.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import xyz.nordalio.app.MainActivity;

/** The recovery back callback from API 33 on (id 2): a back gesture goes to Dart as onBack. */
public final class OverlayBackInvokedCallback implements OnBackInvokedCallback {
    private final MainActivity activity;

    public OverlayBackInvokedCallback(int id, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        // sendBack does nothing when recoveryChannel is null.
        RecoveryBackPressedCallback.sendBack(activity);
    }
}
