/*
 * Receives Dart's reply to the link MainActivity sent and remembers which link that call carried.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;
import xyz.nordalio.app.MainActivity;

/** Dart's answer to onLink: a delivered link is no longer pending; on error or notImplemented it is kept. */
public final class LinkDeliveryResult implements MethodChannel.Result {
    private final MainActivity activity;
    private final String link;

    public LinkDeliveryResult(MainActivity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void success(Object result) {
        // The pending link is cleared only if it is still the one this call delivered. A newer
        // link that arrived in the meantime stays pending.
        if (ObjectEquality.areEqual(activity.pendingLink, link)) {
            activity.pendingLink = null;
        }
    }

    /**
     * Leaving pendingLink unchanged here means getInitialLink can still hand the link to Dart
     * later.
     */
    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
    }

    @Override
    public void notImplemented() {
    }
}
