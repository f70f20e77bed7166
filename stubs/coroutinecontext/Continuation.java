// Stand-in for Kotlin's Continuation, with a plain map as its context.
package coroutinecontext;

import java.util.Map;

public interface Continuation {
    Map<Object, Object> getContext();
}
