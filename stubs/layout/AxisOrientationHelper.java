// Stand-in for a layout manager's orientation helper; none of its inherited callbacks is used here.
package layout;

import android.graphics.Typeface;

import app.util.AppUtils;

import future.Listener;
import future.ResolvableFuture;
import future.Waiter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AxisOrientationHelper extends AppUtils {
    public AxisOrientationHelper(android.support.v4.media.session.a_2 layoutManager) {
        super(layoutManager);
    }

    @Override
    public final void onStateChanged(boolean state) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String[] getRecordComponentNames(Class type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isRecord(Class type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putNext(Waiter waiter, Waiter next) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putThread(Waiter waiter, Thread thread) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean casListeners(ResolvableFuture future, Listener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean casValue(ResolvableFuture future, Object expect, Object update) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean casWaiters(ResolvableFuture future, Waiter expect, Waiter update) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String decodeUtf8(byte[] bytes, int index, int size) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int encodeUtf8(String text, byte[] out, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Method getAccessor(Class type, Field field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Constructor getCanonicalRecordConstructor(Class type) {
        throw new UnsupportedOperationException();
    }
}
