package overlay;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.overlay.FetchJsonTask;
import app.overlay.FetchSpawnsTask;
import app.overlay.OverlaySpawn;
import app.overlay.RefreshSpawnsTask;
import app.util.AppUtils;

/**
 * Posted on the service's handler at START and removed at stop; each run re-posts itself. Mode 0
 * ticks refreshViews, so expired entries leave. Mode 1 refreshes the feed off the main thread:
 * the spawns feed through FetchSpawnsTask, the other kinds through one FetchJsonTask per feed URL.
 */
public final class RepeatingTask implements Runnable {
    public final SpawnOverlayService service;
    public final int mode;

    public RepeatingTask(SpawnOverlayService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            service.refreshViews();
            service.handler.postDelayed(this, 30000L);
            return;
        }
        if ("spawns".equals(service.feedKind)) {
            if (!StringsKt.isBlank(service.feedUrl)) {
                service.networkExecutor.execute(new FetchSpawnsTask(service, service.generation));
            }
        } else if (!service.feedUrls.isEmpty() && service.refreshing.compareAndSet(false, true)) {
            // Boss names come from the entries START brought, keyed by pokemon id.
            JSONObject bossNames = new JSONObject();
            try {
                for (OverlaySpawn spawn : service.allSpawns) {
                    if (spawn.pokemonId > 0) {
                        bossNames.put(String.valueOf(spawn.pokemonId), spawn.baseName);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            long generation = service.generation;
            String kind = service.feedKind;
            List<String> urls = service.feedUrls;
            service.networkExecutor.execute(() -> fetchEvents(generation, kind, urls, bossNames));
        }
        service.handler.postDelayed(this, 60000L);
    }

    /**
     * Runs off the main thread. A URL that fails is skipped; when every one fails nothing is
     * posted, so the shown entries stay as they were.
     */
    public final void fetchEvents(long generation, String kind, List<String> urls, JSONObject bossNames) {
        try {
            ArrayList<OverlaySpawn> entries = new ArrayList<>();
            boolean fetched = false;
            for (String url : urls) {
                JSONArray array = (JSONArray) new FetchJsonTask(service, url).call();
                if (array == null) {
                    continue;
                }
                fetched = true;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    OverlaySpawn entry = object != null ? AppUtils.parseEventEntry(object, kind, bossNames) : null;
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
            if (fetched) {
                service.handler.post(new RefreshSpawnsTask(service, generation, kind, urls, entries));
            }
        } finally {
            service.refreshing.set(false);
        }
    }
}
