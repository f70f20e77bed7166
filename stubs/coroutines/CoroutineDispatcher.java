// Stand-in for Kotlin coroutines' CoroutineDispatcher.
package coroutines;

public class CoroutineDispatcher {
}
