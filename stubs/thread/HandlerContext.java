// Stand-in for Kotlin coroutines' handler-backed main dispatcher.
package thread;

import android.os.Handler;

public final class HandlerContext {
    public final Handler handler;
    public final boolean invokeImmediately;

    /**
     * Takes no name and dispatches nothing, unlike kotlinx.
     */
    public HandlerContext(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
    }
}
