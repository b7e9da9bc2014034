/*
 * String-building helpers. withNumber takes the number first but puts it after the prefix, so (3,
 * "v") gives "v3".
 */
package unnamed;

public final class StringConcat {
    private StringConcat() {
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String withNumber(int number, String prefix) {
        return prefix + number;
    }
}
