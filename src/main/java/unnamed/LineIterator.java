/*
 * Splits the whole text once, at construction, into a list and then walks that list. An empty text
 * yields one empty line, and a trailing line break yields a final empty line.
 */
package unnamed;

import java.util.Iterator;

import kotlin.text.StringsKt;

/** Iterates over the lines of a text, split at \r\n, \n or \r. */
public final class LineIterator implements Iterator<String> {
    private final Iterator<String> lines;

    public LineIterator(String text) {
        this.lines = StringsKt.lines(text).iterator();
    }

    @Override
    public boolean hasNext() {
        return lines.hasNext();
    }

    @Override
    public String next() {
        return lines.next();
    }
}
