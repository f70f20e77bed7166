package overlay;

import java.util.Comparator;

import app.overlay.OverlaySpawn;

/**
 * Orders spawns by one field: mode 1 by despawnAt (the "despawn" sort), mode 0 by spawnId.
 */
public final class SpawnFieldComparator implements Comparator {
    public final int mode;

    public SpawnFieldComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        OverlaySpawn a = (OverlaySpawn) first;
        OverlaySpawn b = (OverlaySpawn) second;
        if (mode == 1) {
            return Long.compare(a.despawnAt, b.despawnAt);
        }
        return a.spawnId.compareTo(b.spawnId);
    }
}
