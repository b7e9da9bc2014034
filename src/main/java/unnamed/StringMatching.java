/*
 * Kotlin-backed prefix and equality checks, each with a case switch.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class StringMatching {
    private StringMatching() {
    }

    /**
     * An empty prefix always matches.
     */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** Null-safe: two nulls are equal, a null and a string are not. */
    public static boolean equalsIgnoreCase(String first, String second) {
        return StringsKt.equals(first, second, true);
    }
}
