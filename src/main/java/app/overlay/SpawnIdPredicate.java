package app.overlay;

import functions.Predicate;

/**
 * Matches spawns by spawnId alone. A spawn with a null id throws on test.
 */
public final class SpawnIdPredicate implements Predicate {
    public final int mode;
    public final OverlaySpawn target;

    public SpawnIdPredicate(OverlaySpawn target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object test(Object item) {
        OverlaySpawn spawn = (OverlaySpawn) item;
        return spawn.spawnId.equals(this.target.spawnId);
    }
}
