/*
 * Opens the settings panel on a long press and returns true, marking the event consumed so the
 * view does not also deliver a click.
 */
package app.overlay;

import android.view.View;

import com.example.mza_pogo_feed.SpawnOverlayService;

public final class OverlayLongClickListener implements View.OnLongClickListener {
    public final SpawnOverlayService service;

    public OverlayLongClickListener(SpawnOverlayService service) {
        this.service = service;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.service.showSettingsPanel();
        return true;
    }
}
