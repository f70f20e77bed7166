package app.overlay;

import android.view.View;

import functions.Supplier;

/**
 * Click listener that runs a no-arg callback.
 */
public final class DelegatingClickListener implements View.OnClickListener {

    public final Supplier callback;
    public final int action;

    public DelegatingClickListener(Supplier callback, int action) {
        this.callback = callback;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Every action value runs the callback exactly once, and its return value is discarded.
        switch (action) {
            case 0:
                callback.run();
                return;
            case 1:
                callback.run();
                return;
            default:
                callback.run();
                return;
        }
    }

}
