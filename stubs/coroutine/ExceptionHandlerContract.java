// Stand-in for Kotlin coroutines' CoroutineExceptionHandler interface and its context key.
package coroutine;

public interface ExceptionHandlerContract {
    Object Key = new Object();
}
