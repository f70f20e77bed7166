package app.overlay;

import com.example.mza_pogo_feed.SpawnOverlayService;

/**
 * Posted when the details popup opens (mode 0); when it fires, 15 s later, it hides the popup.
 */
public final class OverlayTimerTask implements Runnable {
    public final int mode;
    public final SpawnOverlayService service;
    public final OverlaySpawn spawn;

    public OverlayTimerTask(int mode, SpawnOverlayService service, OverlaySpawn spawn) {
        this.mode = mode;
        this.service = service;
        this.spawn = spawn;
    }

    @Override
    public final void run() {
        this.service.removeDetail();
    }
}
