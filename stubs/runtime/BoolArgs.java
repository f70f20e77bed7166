// Stand-in for Kotlin's Intrinsics.areEqual and the Boolean-or-default cast, handing on to kotlin-stdlib.
package runtime;

import kotlin.jvm.internal.Intrinsics;

public final class BoolArgs {
    public static final boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static final boolean orDefault(Object value, Boolean fallback) {
        return value instanceof Boolean ? (Boolean) value : fallback;
    }
}
