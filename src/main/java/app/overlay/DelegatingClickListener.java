/*
 * Adapts a Kotlin no-argument function to a View click listener: every click invokes callback once
 * and discards its result. All three switch branches make the same call, so the action value does
 * not change what a click does.
 */
package app.overlay;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click listener that runs a no-arg callback.
 */
public final class DelegatingClickListener implements View.OnClickListener {

    public final Function0 callback;
    public final int action;

    public DelegatingClickListener(Function0 callback, int action) {
        this.callback = callback;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                callback.invoke();
                return;
            case 1:
                callback.invoke();
                return;
            default:
                callback.invoke();
                return;
        }
    }

}
