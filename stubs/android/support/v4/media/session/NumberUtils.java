// Stand-in for Kotlin's number helpers (MathKt, RangesKt, MapsKt), handing on to kotlin-stdlib.
package android.support.v4.media.session;

import kotlin.collections.MapsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class NumberUtils {
    public static final int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }

    public static final float coerceAtLeast(float value, float minimumValue) {
        return RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static final int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
