// Replacement for the coroutine launch of Telegram's login SDK (served by no registry): runs a request on the
// session's background executor.
package unnamed;

import java.util.concurrent.Executor;

public final class CoroutineLauncher {
    private CoroutineLauncher() {
    }

    public static void launch(Executor scope, Runnable request) {
        scope.execute(request);
    }
}
