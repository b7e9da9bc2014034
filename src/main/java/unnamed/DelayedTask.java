/*
 * Each task captures the activity's pause time when it is created and compares it with
 * pausedAtMillis when it runs, so only the task for the latest pause can act.
 */
package unnamed;

import xyz.nordalio.app.MainActivity;

/**
 * The check 900 ms after returning from the browser (id 4): a login still pending and unanswered, with no new
 * pause since pausedAt, is ended as canceled.
 */
public final class DelayedTask implements Runnable {
    private final long pausedAt;
    private final MainActivity activity;

    public DelayedTask(int id, long pausedAt, MainActivity activity) {
        this.pausedAt = pausedAt;
        this.activity = activity;
    }

    @Override
    public void run() {
        // All four conditions must hold: a Result waiting, the login marked as awaiting the
        // return, no redirect received, and no later pause. A newer pause changes pausedAtMillis,
        // so this older task then does nothing.
        if (activity.pendingLoginResult != null && activity.loginAwaitingReturn && !activity.loginCallbackReceived
                && activity.pausedAtMillis == pausedAt) {
            activity.finishLoginWithError("TELEGRAM_LOGIN_CANCELED", "Login was canceled");
        }
    }
}
