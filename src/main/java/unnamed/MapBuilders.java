/*
 * Builds insertion-ordered maps from ValuePair arguments, presized so that filling them needs no
 * rehash.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilders {
    private MapBuilders() {
    }

    /** Keeps the pairs' order; a later pair with the same key wins. */
    public static Map mapOf(ValuePair... pairs) {
        // For example, the four pairs in ChannelCallHandler.networkInfo give a capacity of 6.
        LinkedHashMap map = new LinkedHashMap<>(mapCapacity(pairs.length));
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A hash map capacity that holds expectedSize entries without a rehash at the default load factor. */
    public static int mapCapacity(int expectedSize) {
        // Below 3, the size plus one is enough: 0 gives 1 and 2 gives 3.
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        // From 3 up, the size is divided by 0.75, 1 is added and the result is truncated, so 4
        // gives 6 and 12 gives 17. Sizes of 2^30 or more take Integer.MAX_VALUE.
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
