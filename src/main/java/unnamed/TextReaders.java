/*
 * Reads a Reader to its end into one string. readText doesn't close the reader, so the caller
 * must.
 */
package unnamed;

import java.io.Reader;

import kotlin.io.TextStreamsKt;

public final class TextReaders {
    private TextReaders() {
    }

    public static String readText(Reader reader) {
        return TextStreamsKt.readText(reader);
    }
}
