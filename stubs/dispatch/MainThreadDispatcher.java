// Stand-in for Kotlin coroutines' exception-handler context key.
package dispatch;

public final class MainThreadDispatcher {
    public static final Object key = new Object();
}
