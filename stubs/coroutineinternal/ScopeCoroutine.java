// Stand-in for Kotlin coroutines' ScopeCoroutine.
package coroutineinternal;

import coroutines.JobSupport;

public class ScopeCoroutine extends JobSupport {
    public int activeChildren;
    public Object state;

    /**
     * Skips kotlinx's completion checks and just stores the state.
     */
    public final Object makeCompletingOnce(Object proposedUpdate) {
        state = proposedUpdate;
        return activeChildren > 0 ? COMPLETING_WAITING_CHILDREN : proposedUpdate;
    }
}
