// Stand-in for Kotlin coroutines' handler-backed main dispatcher.
package thread;

import android.os.Handler;

public final class SpawnDetail {
    public final Handler handler;
    public final boolean invokeImmediately;

    public SpawnDetail(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
    }
}
