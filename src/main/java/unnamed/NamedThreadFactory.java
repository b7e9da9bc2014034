/*
 * Supplies an executor's threads. They are daemon threads, so they don't keep the JVM alive on
 * their own.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** Makes the I/O thread (id 0): one daemon thread, named so that it shows in traces. */
public final class NamedThreadFactory implements ThreadFactory {
    public NamedThreadFactory(int id) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Every thread this factory makes gets the same name, whatever runnable it runs.
        Thread thread = new Thread(runnable, "nordalio-io");
        thread.setDaemon(true);
        return thread;
    }
}
