// Stand-in for Kotlin's ContinuationImpl, caching its intercepted continuation.
package coroutineimpl;

import coroutinecontext.Continuation;

import java.util.Map;

public class ContinuationImpl implements Continuation {
    private final Map<Object, Object> context;
    /**
     * Nothing here fills this; Kotlin's intercepted() computes and caches it.
     */
    public Continuation intercepted;

    public ContinuationImpl(Map<Object, Object> context) {
        this.context = context;
    }

    @Override
    public Map<Object, Object> getContext() {
        return context;
    }
}
