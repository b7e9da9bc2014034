/*
 * An AndroidX back callback that forwards a back press to Dart over MainActivity.recoveryChannel.
 * sendBack is shared with the API 33 OverlayBackInvokedCallback.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

import io.flutter.plugin.common.MethodChannel;
import xyz.nordalio.app.MainActivity;

/** The recovery back callback below API 33 (id 1): starts disabled, and a back press goes to Dart as onBack. */
public final class RecoveryBackPressedCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public RecoveryBackPressedCallback(int id, MainActivity activity) {
        // Passing false means the dispatcher skips this callback until it is enabled.
        super(false);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        sendBack(activity);
    }

    static void sendBack(MainActivity activity) {
        // The field is read once into a local. When it is null the back press is dropped, and no
        // message is sent.
        MethodChannel channel = activity.recoveryChannel;
        if (channel != null) {
            channel.invokeMethod("onBack", null);
        }
    }
}
