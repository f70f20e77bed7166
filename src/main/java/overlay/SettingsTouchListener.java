/*
 * Closes the settings panel when a touch lands outside its window and leaves every other touch to
 * the view's normal handling.
 */
package overlay;

import android.view.MotionEvent;
import android.view.View;

import com.example.mza_pogo_feed.SpawnOverlayService;

/**
 * The settings panel watches outside touches (FLAG_WATCH_OUTSIDE_TOUCH); one closes the panel.
 */
public final class SettingsTouchListener implements View.OnTouchListener {
    public final SpawnOverlayService service;

    public SettingsTouchListener(SpawnOverlayService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_OUTSIDE) {
            // Returning false lets touches inside the panel reach its own buttons and fields as
            // usual.
            return false;
        }
        this.service.removeSettingsPanel();
        return true;
    }
}
