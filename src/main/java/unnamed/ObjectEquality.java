/*
 * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise the first
 * argument's equals decides.
 */
package unnamed;

public final class ObjectEquality {
    private ObjectEquality() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
