// Stand-in for a Kotlin (T) -> Boolean lambda, usable as kotlin-stdlib's Function1.
package functions;

import kotlin.jvm.functions.Function1;

public interface Predicate extends Function1<Object, Boolean> {
    Object test(Object item);

    @Override
    default Boolean invoke(Object item) {
        return (Boolean) test(item);
    }
}
