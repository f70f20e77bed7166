/*
 * Handles clicks on overlay views, with the work chosen by the action code given at construction.
 * Code 1, used by the detail card's close button, only calls removeDetail. Every other code
 * toggles listVisible, redraws with refreshViews, then shows or removes the panel to match the new
 * value.
 */
package app.overlay;

import android.view.View;

import com.example.mza_pogo_feed.SpawnOverlayService;

public final class OverlayClickListener implements View.OnClickListener {
    public final int action;
    public final SpawnOverlayService service;

    public OverlayClickListener(SpawnOverlayService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The flag is flipped before refreshViews so the redraw and the panel choice both
                // see the new state.
                this.service.listVisible = !this.service.listVisible;
                this.service.refreshViews();
                if (this.service.listVisible) {
                    this.service.showPanel();
                } else {
                    this.service.removePanel();
                }
                return;
            case 1:
                this.service.removeDetail();
                return;
            default:
                this.service.listVisible = !this.service.listVisible;
                this.service.refreshViews();
                if (this.service.listVisible) {
                    this.service.showPanel();
                } else {
                    this.service.removePanel();
                }
                return;
        }
    }
}
