/*
 * Applies a spawn list fetched by FetchSpawnsTask, which posts this task to service.handler with
 * the request id it started with. The result is dropped unless the service is still running and
 * its generation still equals that id. Otherwise dismissed ids are filtered out, the rest is
 * capped at tierLimit, stored as allSpawns and shown through refreshViews.
 */
package app.overlay;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ApplySpawnsTask implements Runnable {
    public final SpawnOverlayService service;
    public final long requestId;
    public final List spawns;

    public ApplySpawnsTask(SpawnOverlayService service, long requestId, List spawns) {
        this.service = service;
        this.requestId = requestId;
        this.spawns = spawns;
    }

    @Override
    public final void run() {
        long epoch = this.requestId;
        Iterable incoming = this.spawns;
        if (!SpawnOverlayService.running || service.generation != epoch) {
            return;
        }
        // Feed order is kept through filtering and capping: with 10 incoming, 3 dismissed and
        // tierLimit 5, the first 5 of the other 7 survive.
        ArrayList filtered = new ArrayList();
        Iterator iter = incoming.iterator();
        while (iter.hasNext()) {
            Object elem = iter.next();
            OverlaySpawn spawn = (OverlaySpawn) elem;
            if (!service.dismissedIds.contains(spawn.spawnId)) {
                filtered.add(elem);
            }
        }
        // As at START, the cap applies after dismissed ids are left out; the result is copied into
        // a new list owned by the service.
        List newOnly = CollectionsKt.take(filtered, service.tierLimit);
        service.allSpawns = new ArrayList(newOnly);
        service.refreshViews();
    }
}
