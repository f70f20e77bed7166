/*
 * Builds a Handler for a Looper, preferring an asynchronous one whose messages are not held back
 * by synchronization barriers. The static initializer tries this for the main looper and captures
 * any failure as a Result.Failure instead of letting class initialization throw.
 */
package thread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import kotlin.Result;

public abstract class MainThreadHandlers {
    private static volatile Choreographer choreographer = null;

    static {

        Object result;
        try {
            result = new HandlerContext(
                    createHandler(Looper.getMainLooper()), false);
        } catch (Throwable th) {

            result = new Result.Failure(th);

        }

        boolean failed = result instanceof Result.Failure;
        result = failed ? null : result;


    }

    public static final Handler createHandler(Looper looper) {
        try {
            Handler handler;
            // API 28 and later offer the static Handler.createAsync, which is called here through
            // reflection.
            if (Build.VERSION.SDK_INT >= 28) {
                Class[] parameterTypes = {Looper.class};
                Method declaredMethod = Handler.class.getDeclaredMethod("createAsync", parameterTypes);
                Object[] args = {looper};
                Object created = declaredMethod.invoke(null, args);
                return (Handler) created;
            }
            try {
                // Hidden constructor that creates an async handler on older releases
                Class looperClass = Looper.class;
                Class booleanClass = Boolean.TYPE;
                Constructor declaredConstructor = Handler.class.getDeclaredConstructor(looperClass, Handler.Callback.class, booleanClass);
                // The trailing true asks for an asynchronous handler, and the callback is null.
                handler = (Handler) declaredConstructor.newInstance(looper, null, Boolean.TRUE);
            } catch (NoSuchMethodException unused) {
                // When the hidden constructor does not exist, an ordinary synchronous handler is
                // used.
                handler = new Handler(looper);
            }
            return handler;
        } catch (Throwable thrown) {
            // Any other reflection failure is rethrown unchecked, so callers need no throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked reflection exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
