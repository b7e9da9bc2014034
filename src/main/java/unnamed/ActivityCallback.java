/*
 * Hands the tokens from a finished login to Dart through the MethodChannel.Result kept in
 * MainActivity.pendingLoginResult, and resets the two login flags before it replies.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import xyz.nordalio.app.MainActivity;

/** The login's success callback (id 3): clears the login state, then answers Dart with the tokens. */
public final class ActivityCallback implements Function1<Object, Unit> {
    private final MainActivity activity;

    public ActivityCallback(int id, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object tokens) {
        // The Result is read once, then cleared before success is sent. A second call for the same
        // login finds null and does nothing, so the Result is answered at most once from here.
        MethodChannel.Result result = activity.pendingLoginResult;
        if (result != null) {
            activity.pendingLoginResult = null;
            activity.loginAwaitingReturn = false;
            activity.loginCallbackReceived = false;
            result.success(tokens);
        }
        return Unit.INSTANCE;
    }
}
