/*
 * An ArrayList that counts the elements added through add(Object) in length, and can be frozen so
 * that this add throws UnsupportedOperationException.
 */
package unnamed;

import java.util.ArrayList;

/** A list that is filled, then frozen by setting isReadOnly; length counts the elements added. */
public final class BuildableList extends ArrayList<Object> {
    public static final BuildableList EMPTY = new BuildableList(0);
    public boolean isReadOnly;
    public int length;

    static {
        // The shared empty instance is frozen when the class loads, so adding to it always throws.
        EMPTY.isReadOnly = true;
    }

    public BuildableList(int capacity) {
        super(capacity);
    }

    @Override
    public boolean add(Object element) {
        // The check comes first, so a frozen list throws before length is raised or the element is
        // stored.
        checkIsMutable();
        length++;
        return super.add(element);
    }

    public void checkIsMutable() {
        if (isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }
}
