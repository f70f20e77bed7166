/*
 * Passes an exception to the platform's hidden uncaught-exception pre-handler, but only on API 26
 * and 27. The reflective lookup runs on the first call, and its result, whether a Method or null,
 * is cached in _preHandler. The sentinel lets a failed lookup be remembered too, so it is not
 * retried. The instance registers under ExceptionHandlerContract.Key through its superclass.
 */
package thread;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import coroutine.ExceptionHandlerBase;
import coroutine.ExceptionHandlerContract;

public final class UncaughtPreHandler 
extends ExceptionHandlerBase implements ExceptionHandlerContract {
    // Holds this until the reflective lookup has run, then the found method or null
    private volatile Object _preHandler;

    public UncaughtPreHandler() {
        super(ExceptionHandlerContract.Key);
        this._preHandler = this;
    }

    public final void handleUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Method method;
        // The hidden pre-handler is only looked up on API 26 and 27
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Object current = this._preHandler;
            if (current != this) {
                method = (Method) current;
            } else {
                try {
                    Method it = Thread.class
                            .getDeclaredMethod("getUncaughtExceptionPreHandler", (Class[]) null);
                    int modifiers = it.getModifiers();
                    // Only a public static method is accepted. Otherwise null is cached and later
                    // calls skip the lookup.
                    if (!(Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers))) {
                        it = null;
                    }
                    method = it;
                } catch (Throwable th) {
                    method = null;
                }
                this._preHandler = method;
            }
            // Invoked as a static method with no arguments. A missing method yields no handler.
            Object handler = method != null ? method.invoke(null, (Object[]) null) : null;
            // A return value that is not an UncaughtExceptionHandler is discarded.
            if (!(handler instanceof Thread.UncaughtExceptionHandler)) {
                handler = null;
            }
            Thread.UncaughtExceptionHandler handler2 = (Thread.UncaughtExceptionHandler) handler;
            // With no handler found, the exception is not forwarded anywhere, and on other API
            // levels the method does nothing.
            if (handler2 != null) {
                handler2.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
