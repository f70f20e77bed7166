// Stand-in for Kotlin's reflective Throwable.addSuppressed lookup.
package suppression;

import java.lang.reflect.Method;

public final class SuppressedCompat {
    public static final Method addSuppressed;

    static {
        Method method;
        try {
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        addSuppressed = method;
    }
}
