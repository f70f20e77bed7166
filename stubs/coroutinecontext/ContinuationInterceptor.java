// Stand-in for Kotlin's ContinuationInterceptor, whose key is kotlin-stdlib's own.
package coroutinecontext;

public interface ContinuationInterceptor {
    public static final Object KEY = kotlin.coroutines.ContinuationInterceptor.Key;
}
