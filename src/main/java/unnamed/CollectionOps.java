/*
 * Static forwarders from Java, using raw types, to Kotlin's collection functions.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class CollectionOps {
    private CollectionOps() {
    }

    /**
     * Returns null for an empty list, and also for a list whose first element is null.
     */
    public static Object firstOrNull(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    /**
     * Returns a new list holding first's elements followed by second's.
     */
    public static List plus(Collection first, Iterable second) {
        return CollectionsKt.plus(first, second);
    }

    /**
     * Keeps the first occurrence of each element and the order in which they first appear.
     */
    public static List distinct(Iterable items) {
        return CollectionsKt.distinct(items);
    }

    /**
     * Sorts by natural order, so every element must be Comparable to the others.
     */
    public static List sorted(Iterable items) {
        return CollectionsKt.sorted(items);
    }

    public static Set toSet(Iterable items) {
        return CollectionsKt.toSet(items);
    }
}
