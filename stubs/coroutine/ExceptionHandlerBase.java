// Stand-in for Kotlin's AbstractCoroutineContextElement, keeping its context key.
package coroutine;

public class ExceptionHandlerBase {
    public final Object key;

    public ExceptionHandlerBase(Object key) {
        this.key = key;
    }
}
