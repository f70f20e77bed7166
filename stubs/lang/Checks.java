// Stand-in for Kotlin's Intrinsics.areEqual and error(), handing on to kotlin-stdlib.
package lang;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    public static final boolean safeEquals(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static final void fail(String message) {
        throw new IllegalStateException(message);
    }
}
