// Stand-in for Kotlin coroutines' CoroutineExceptionHandler interface.
package coroutine;

public interface ExceptionHandlerContract {
}
