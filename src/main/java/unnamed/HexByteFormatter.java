/*
 * Supplies the per-byte text for ByteArrayStrings.joinToString.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/** Formats one byte as two lower-case hex digits. */
public final class HexByteFormatter implements Function1<Byte, CharSequence> {
    public HexByteFormatter(int id) {
    }

    @Override
    public CharSequence invoke(Byte value) {
        // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as "ff", not
        // "ffffffff", and 10 prints as "0a".
        return String.format("%02x", value & 0xff);
    }
}
