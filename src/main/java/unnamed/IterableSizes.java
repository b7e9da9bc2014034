/*
 * Gives a size hint for presizing a collection built from an iterable.
 */
package unnamed;

import java.util.Collection;

public final class IterableSizes {
    private IterableSizes() {
    }

    /** The size of a collection, else 10 for an iterable of unknown size. */
    public static int sizeOrDefault(Iterable iterable) {
        // A list of 3 gives 3. An iterable that is not a Collection gives 10 without being walked.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
