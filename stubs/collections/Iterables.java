// Stand-in for Kotlin's collectionSizeOrDefault, handing on to kotlin-stdlib.
package collections;

import kotlin.collections.CollectionsKt;

public final class Iterables {
    public static final int sizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
