// Stand-in for AndroidX's ResolvableFuture listener node.
package future;

public final class Listener {
}
