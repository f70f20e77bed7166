// Stand-in for AndroidX's ResolvableFuture waiter node.
package future;

public final class Waiter {
}
