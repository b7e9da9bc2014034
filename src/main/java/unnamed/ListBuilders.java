package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListBuilders {
    private ListBuilders() {
    }

    public static List listOf(String[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
