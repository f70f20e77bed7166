// Stand-in for AndroidX's ResolvableFuture.
package future;

public final class ResolvableFuture {
}
