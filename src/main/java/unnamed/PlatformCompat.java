/*
 * Waits on a child process for a bounded time, destroys processes, and registers receivers with
 * the not-exported flag. The waits poll because the timed wait is unavailable at the minimum API
 * level.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class PlatformCompat {
    private PlatformCompat() {
    }

    /** Waits at most 2 s for getprop; false when it is still running. */
    public static boolean awaitProcess(Process process) {
        return await(process, 2000L);
    }

    /** Waits at most 3 s for su, which may be held by a root-grant prompt; false when it is still running. */
    public static boolean awaitSuProcess(Process process) {
        return await(process, 3000L);
    }

    // Process.waitFor(timeout) needs API 26, and the minimum is 21: poll the exit value instead.
    private static boolean await(Process process, long timeoutMillis) {
        // The deadline is measured with nanoTime, which wall-clock changes don't affect: 2000 ms
        // becomes 2,000,000,000 ns past now.
        long deadline = System.nanoTime() + timeoutMillis * 1000000L;
        while (true) {
            try {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // so a normal return means it has exited.
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException running) {
                // The deadline is checked only after a failed probe, so a process that has exited
                // is always reported true. With 20 ms sleeps, a 2 s wait probes about 100 times.
                if (System.nanoTime() >= deadline) {
                    return false;
                }
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the wait gives up, reporting
                // the process as still running.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void destroyProcess(Process process) {
        process.destroy();
    }

    public static void registerReceiverNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from the system and from this
        // app.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
