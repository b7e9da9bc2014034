/*
 * Joins a byte array into one string, with the separator between items and each byte rendered by
 * the given formatter.
 */
package unnamed;

import kotlin.collections.ArraysKt;

public final class ByteArrayStrings {
    private ByteArrayStrings() {
    }

    /** flags is the caller's mask of defaulted arguments: prefix, postfix, limit and truncation keep their defaults. */
    public static String joinToString(byte[] bytes, String separator, HexByteFormatter formatter, int flags) {
        // A limit of -1 turns truncation off, so the "..." marker is never added, however long the
        // array is.
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", formatter);
    }
}
