/*
 * A Kotlin function object, called with the error from a failed code exchange. It keeps the
 * redirect uri so the failure message can name it.
 */
package unnamed;

import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import xyz.nordalio.app.MainActivity;

/** The login's failure callback (id 0) for the redirect uri: ends the login as failed. */
public final class UriActivityCallback implements Function1<Throwable, Unit> {
    private final Uri uri;
    private final MainActivity activity;

    public UriActivityCallback(int id, Uri uri, MainActivity activity) {
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public Unit invoke(Throwable error) {
        String message = error.getMessage();
        // The error's own message is used when there is one. A null message falls back to a text
        // ending in the uri's string form.
        activity.finishLoginWithError("TELEGRAM_LOGIN_FAILED", message != null ? message : "Code exchange failed for " + uri);
        return Unit.INSTANCE;
    }
}
