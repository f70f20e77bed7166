/*
 * Installs a spawn list gathered for one request, together with the feed kind and URL list it was
 * made for, as the service's allSpawns while that request is still current. Dismissed ids are
 * removed, duplicate ids collapsed and the rest sorted. Then the views are refreshed and the
 * notification is rebuilt.
 */
package app.overlay;

import android.app.NotificationManager;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import overlay.SpawnFieldComparator;

public final class RefreshSpawnsTask implements Runnable {
    public final SpawnOverlayService service;
    public final long requestId;
    public final String feedKind;
    public final List feedUrls;
    public final ArrayList spawns;

    public RefreshSpawnsTask(SpawnOverlayService service, long requestId, String feedKind, List feedUrls, ArrayList spawns) {
        this.service = service;
        this.requestId = requestId;
        this.feedKind = feedKind;
        this.feedUrls = feedUrls;
        this.spawns = spawns;
    }

    @Override
    public final void run() {
        // Stale results are dropped. The service must still be running, on the same generation,
        // with the same feed kind and feed URLs it had when this task was created.
        if (SpawnOverlayService.running && service.generation == requestId && Intrinsics.areEqual(service.feedKind, this.feedKind) && Intrinsics.areEqual(service.feedUrls, this.feedUrls)) {
            ArrayList visible = new ArrayList();
            for (Object spawn : spawns) {
                if (!service.dismissedIds.contains(((OverlaySpawn) spawn).spawnId)) {
                    visible.add(spawn);
                }
            }
            // Keep only the first spawn for each id
            HashSet seenIds = new HashSet();
            ArrayList unique = new ArrayList();
            // Example: ids a, b, a, c with b dismissed give a, a, c after filtering and a, c here.
            for (Object spawn : visible) {
                if (seenIds.add(((OverlaySpawn) spawn).spawnId)) {
                    unique.add(spawn);
                }
            }
            // sortedWith is stable, so spawns that SpawnFieldComparator(0) ranks equal keep the
            // order they had above.
            List sorted = CollectionsKt.sortedWith(unique, new SpawnFieldComparator(0));
            service.allSpawns = new ArrayList(sorted);
            service.refreshViews();
            // notify reuses service.notificationId, so the posted notification is replaced rather
            // than a new one added.
            service.getSystemService(NotificationManager.class).notify(service.notificationId, service.buildNotification());
        }
    }
}
