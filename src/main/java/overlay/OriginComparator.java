package overlay;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.util.Comparator;

import app.overlay.OverlaySpawn;

/**
 * Orders spawns from the cooldown origin: mode 0 by distance, mode 1 by the cooldown that
 * distance needs. Spawns with no origin to measure from go last.
 */
public final class OriginComparator implements Comparator {
    public final SpawnOverlayService service;
    public final int mode;

    public OriginComparator(SpawnOverlayService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        return Double.compare(key((OverlaySpawn) first), key((OverlaySpawn) second));
    }

    public final double key(OverlaySpawn spawn) {
        Double distance = SpawnOverlayService.distanceKm(service, spawn);
        if (distance == null) {
            return Double.MAX_VALUE;
        }
        return mode == 0 ? distance.doubleValue() : SpawnOverlayService.cooldownMinutesFor(distance.doubleValue());
    }
}
