/*
 * Forwards to Kotlin's setOf, which keeps the array's order and drops duplicate strings.
 */
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SetBuilders {
    private SetBuilders() {
    }

    public static Set setOf(String[] elements) {
        return SetsKt.setOf(elements);
    }
}
