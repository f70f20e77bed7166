// Stand-in for a renamed class of small Kotlin helpers (math, JSON, ranges, text), handing on to kotlin-stdlib.
package android.support.v4.media.session;

import kotlin.collections.EmptyList;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.TextStreamsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

import ranges.IntRange;

public class a_2 {
    public static final int G(double value) {
        return MathKt.roundToInt(value);
    }

    public static final String e(Object value) {
        // JSONObject.NULL equals both null and itself.
        return JSONObject.NULL.equals(value) ? "" : value.toString();
    }

    public static final List b(JSONArray array) {
        if (array == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList list = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(e(array.opt(i)));
        }
        return list;
    }

    public static final int g(int value, int minimumValue, int maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static final String E(Reader reader) {
        return TextStreamsKt.readText(reader);
    }

    public static final IntRange O(int from, int until) {
        return new IntRange(from, until - 1);
    }
}
