// Stand-in for Kotlin coroutines' DispatchedContinuation.
package coroutineinternal;

import coroutinecontext.Continuation;

import coroutines.CoroutineDispatcher;

import java.util.Map;

/**
 * Has no resume methods, so nothing is dispatched, unlike kotlinx's class.
 */
public final class DispatchedContinuation implements Continuation {
    public final CoroutineDispatcher dispatcher;
    public final Continuation continuation;

    public DispatchedContinuation(CoroutineDispatcher dispatcher, Continuation continuation) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
    }

    @Override
    public final Map<Object, Object> getContext() {
        return continuation.getContext();
    }
}
