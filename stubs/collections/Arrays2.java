// Stand-in for Kotlin's ArraysKt.asList and listOf(vararg), handing on to kotlin-stdlib.
package collections;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class Arrays2 {
    public static final List asList(Object[] array) {
        return ArraysKt.asList(array);
    }

    public static final List listOf(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
