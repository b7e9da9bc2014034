/*
 * Forwards to Kotlin's listOf, giving a read-only List of the array's elements in order.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListBuilders {
    private ListBuilders() {
    }

    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
