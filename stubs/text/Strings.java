// Stand-in for Kotlin's StringsKt helpers, handing on to kotlin-stdlib.
package text;

import kotlin.text.StringsKt;

public final class Strings {
    public static final boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static final boolean isNullOrBlank(CharSequence text) {
        return text == null || StringsKt.isBlank(text);
    }

    public static final Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
