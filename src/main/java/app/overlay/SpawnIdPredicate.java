package app.overlay;

import kotlin.jvm.functions.Function1;

/**
 * Matches spawns by spawnId alone. A spawn with a null id throws on invoke.
 */
public final class SpawnIdPredicate implements Function1 {
    public final int mode;
    public final OverlaySpawn target;

    public SpawnIdPredicate(OverlaySpawn target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object item) {
        OverlaySpawn spawn = (OverlaySpawn) item;
        return spawn.spawnId.equals(this.target.spawnId);
    }
}
