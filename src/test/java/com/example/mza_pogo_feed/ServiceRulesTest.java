/*
 * Exercises the rules behind the overlay's behaviour, either on a started instance or through its
 * static helpers: feed parsing from snake_case items and from START's camelCase items, cooldown
 * time from distance, filters for spawns and events, sort orders and expiry. Most tests call
 * visible, which sends a fresh START to the same service and returns the ids of visibleSpawns.
 * Each assertion therefore reflects only the settings passed with that start.
 */
package com.example.mza_pogo_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import app.overlay.OverlaySpawn;
import app.overlay.PvpDetail;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the overlay's jobs rest on: feed parsing, cooldowns, filters, sorts and expiry. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest extends OverlayTestBase {
    private List<String> ids(List<OverlaySpawn> spawns) {
        List<String> ids = new ArrayList<>();
        for (OverlaySpawn spawn : spawns) {
            ids.add(spawn.spawnId);
        }
        return ids;
    }

    /**
     * Re-sends START with these settings, so the ids come back already filtered and sorted.
     */
    private List<String> visible(JSONObject settings, JSONObject... spawns) {
        start(startIntent("spawns", settings, spawns));
        return ids(service.visibleSpawns);
    }

    /**
     * Wraps a single pvp detail with the given label and rank.
     */
    private static JSONObject league(String label, int rank) throws Exception {
        return new JSONObject().put("pvpDetails", new JSONArray().put(new JSONObject().put("label", label).put("rank", rank)));
    }

    /**
     * A minimal snake_case feed item with 10 minutes left and no iv.
     */
    private static JSONObject feedItem(String id) throws Exception {
        return new JSONObject().put("id", id).put("pokemon_name", "Pikachu").put("lat", 1.5).put("lng", 2.5)
                .put("despawn_at", Instant.now().plusSeconds(600).toString());
    }

    @Test
    public void parseFeedNamesRanksAndSkipsBadItemsUpToTheTierLimit() throws Exception {
        start(startIntent("spawns", new JSONObject()));
        // Worked case: of the seven entries, the bare string, the one with despawn "soon" and the
        // one with a non-numeric lat are skipped. That leaves 1, 2, 6 and 7, and the limit of 3
        // keeps 1, 2 and 6.
        service.tierLimit = 3;
        JSONObject full = feedItem("1").put("form_name", "Alola").put("costume_description", "Party Hat")
                .put("iv", "15/15/15").put("cp", "0").put("form", "61").put("costume", "0")
                .put("pvp_rank_matches", new JSONArray()
                        .put(new JSONObject().put("display_rank", "R12").put("league", "great").put("evolution", "Raichu")
                                .put("eligible", true).put("notes", new JSONArray().put("top")))
                        .put(new JSONObject().put("display_rank", "#3").put("league", "master")));
        JSONObject plain = feedItem("2").put("pokemon_name", "").put("form_name", "Normal").put("costume_description", "0")
                .put("iv", "100.0").put("cp", "1234");
        JSONArray array = new JSONArray().put(full).put("not an object").put(feedItem("3").put("despawn_at", "soon"))
                .put(new JSONObject(feedItem("4").toString()).put("lat", "north")).put(plain).put(feedItem("6"))
                .put(feedItem("7"));
        List<OverlaySpawn> parsed = service.parseFeed(array);
        assertEquals(List.of("1", "2", "6"), ids(parsed));
        OverlaySpawn first = parsed.get(0);
        // Form and costume are appended in parentheses, while baseName keeps the bare name. A cp
        // of "0" becomes empty, a costume of "0" becomes null, and "15/15/15" counts as hundo.
        assertEquals("Pikachu (Alola) (Party Hat)", first.name);
        assertEquals("Pikachu", first.baseName);
        assertTrue(first.hundo);
        assertEquals("", first.cp);
        assertEquals(Integer.valueOf(61), first.formId);
        assertNull(first.costumeId);
        // Only the great league match survives: "R12" becomes rank 12 under label GL, and the
        // master entry is dropped.
        assertEquals(List.of(new PvpDetail("GL", true, 12, "Raichu", List.of("top"))), first.pvpDetails);
        // An empty pokemon_name falls back to "Pokemon", and "Normal" adds no form suffix. An iv
        // of "100.0" also counts as hundo.
        assertEquals("Pokemon", parsed.get(1).name);
        assertTrue(parsed.get(1).hundo);
        assertEquals("1234", parsed.get(1).cp);
        assertEquals(false, parsed.get(2).hundo);
    }

    @Test
    public void startParsesCamelCaseItemsAndCapsAfterDismissedIds() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("spawn_overlay_native", 0);
        // The dismissed "gone" is skipped before the cap is applied. Of the remaining entries,
        // "broken" fails to parse, so the cap of 2 keeps n and u and drops x.
        preferences.edit().putStringSet("dismissed_ids", Set.of("gone")).apply();
        // The parenthetical is stripped from baseName, "3" parses to formId 3, a costumeId of "0"
        // becomes null, and a negative cp is blanked. The pvp string together with leagues yields
        // the single GL detail checked below.
        JSONObject named = spawn("n", "Pikachu (Alola)", 10).put("formId", "3").put("costumeId", "0").put("cp", "-5")
                .put("pvp", "GL R7").put("leagues", new JSONArray().put("great"));
        JSONObject unnamed = spawn("u", "", 10).put("kind", "raids");
        JSONObject broken = spawn("b", "Broken", 10).put("despawnAt", "later");
        // An unknown feedKind falls back to spawns. Items default to that kind, but an explicit
        // "raids" is kept.
        Intent intent = startIntent("unknown", new JSONObject(), spawn("gone", "Gone", 10), named, broken, unnamed,
                spawn("x", "Extra", 10));
        intent.putExtra("tierLimit", 2);
        // Only the https entry on the first host survives into feedUrls.
        intent.putExtra("feedUrls", "[\"https://assets-v2.pgtools.net/a.json\", \"http://other/b.json\"]");
        start(intent);
        assertEquals("spawns", service.feedKind);
        assertEquals(List.of("https://assets-v2.pgtools.net/a.json"), service.feedUrls);
        assertEquals(List.of("n", "u"), ids(service.allSpawns));
        OverlaySpawn first = service.allSpawns.get(0);
        assertEquals("Pikachu", first.baseName);
        assertEquals(Integer.valueOf(3), first.formId);
        assertNull(first.costumeId);
        assertEquals("", first.cp);
        assertEquals(List.of(new PvpDetail("GL", true, 7, "", List.of())), first.pvpDetails);
        assertEquals("spawns", first.kind);
        OverlaySpawn second = service.allSpawns.get(1);
        assertEquals("Pokemon", second.name);
        assertEquals("Pokemon", second.baseName);
        assertEquals("raids", second.kind);

        intent.removeExtra("tierLimit");
        // Without the extra, the tierLimit from the previous start is kept.
        start(intent);
        assertEquals(2, service.tierLimit);
    }

    @Test
    public void cooldownStepsDistanceAndRemainingMinutes() throws Exception {
        // Maps distance in km to cooldown minutes: 1 gives 0, 3.2 gives 2, 10 gives 8 and 1250
        // gives 118, while 1300 reaches the 120 maximum.
        assertEquals(0, SpawnOverlayService.cooldownMinutesFor(1.0));
        assertEquals(2, SpawnOverlayService.cooldownMinutesFor(3.2));
        assertEquals(8, SpawnOverlayService.cooldownMinutesFor(10.0));
        assertEquals(118, SpawnOverlayService.cooldownMinutesFor(1250.0));
        assertEquals(120, SpawnOverlayService.cooldownMinutesFor(1300.0));
        // One degree of latitude is about 111.19 km, and identical points give exactly 0.
        assertEquals(111.19, SpawnOverlayService.haversineKm(10, 20, 11, 20), 0.01);
        assertEquals(0.0, SpawnOverlayService.haversineKm(10, 20, 10, 20), 0.0);

        start(startIntent("spawns", new JSONObject()));
        // With no start stamp, the full cooldown for 40 km is 22 minutes. After 5 min 1 s, about
        // 16.98 minutes remain, reported as 17, so part-minutes round up. A future stamp counts as
        // not started, and one 600 minutes old leaves 0.
        assertEquals(22, service.remainingCooldownMinutes(40));
        long now = System.currentTimeMillis();
        service.preferences.edit().putLong("cooldown_started_at", now - 5 * 60000L - 1000).apply();
        assertEquals(17, service.remainingCooldownMinutes(40));
        service.preferences.edit().putLong("cooldown_started_at", now + 60 * 60000L).apply();
        assertEquals(22, service.remainingCooldownMinutes(40));
        service.preferences.edit().putLong("cooldown_started_at", now - 600 * 60000L).apply();
        assertEquals(0, service.remainingCooldownMinutes(40));
    }

    @Test
    public void spawnFiltersFollowRulesElseFlagsAndName() throws Exception {
        JSONObject great = spawn("g", "Pikachu", 10).put("pvpDetails", league("GL", 5).getJSONArray("pvpDetails"));
        JSONObject plain = spawn("p", "Pikachu", 11);
        JSONObject hundo = spawn("h", "Eevee", 12).put("hundo", true);
        JSONObject other = spawn("o", "Snorlax", 13);
        // The non-object entry and the one with an empty pokemon are ignored. Names match
        // regardless of case, the first spawn needs a great league detail, and the hundo spawn "h"
        // passes under target any. With rules present, p and o are hidden.
        JSONArray rules = new JSONArray().put("skip").put(new JSONObject().put("pokemon", ""))
                .put(new JSONObject().put("pokemon", "pikachu").put("target", "great"))
                .put(new JSONObject().put("pokemon", "EEVEE").put("target", "any"));
        JSONObject withRules = new JSONObject().put("rules", rules).put("hundo", true);
        assertEquals(List.of("g", "h"), visible(withRules, great, plain, hundo, other));
        // Without rules the flags combine as either-or: hundo lets h through and great lets g
        // through.
        assertEquals(List.of("g", "h"), visible(new JSONObject().put("hundo", true).put("great", true), great, plain, hundo, other));
        // A name filter keeps both spawns with that name, whatever their pvp data.
        assertEquals(List.of("g", "p"), visible(new JSONObject().put("pokemon", "pikachu"), great, plain, hundo, other));

        Intent unfiltered = startIntent("spawns", new JSONObject().put("hundo", true), great, plain);
        // With canFilter false, every spawn is shown despite the hundo flag.
        unfiltered.putExtra("canFilter", false);
        start(unfiltered);
        assertEquals(List.of("g", "p"), ids(service.visibleSpawns));
    }

    @Test
    public void eventFiltersByTypeQueryCityAndLevel() throws Exception {
        JSONObject fire = spawn("f", "Fire Grunt", 10).put("kind", "rockets").put("typeKey", "fire")
                .put("subtitle", "Stop").put("city", "Berlin").put("filterLevel", "");
        JSONObject water = spawn("w", "Water Grunt", 11).put("kind", "rockets").put("typeKey", "water")
                .put("subtitle", "Harbour Stop").put("city", "").put("filterLevel", "L1");
        JSONObject[] both = {fire, water};
        // Each row gives a setting key, its value and the expected ids. The query is trimmed and
        // matched regardless of case, so " HARBOUR " finds the water entry's subtitle. "Berlin,
        // Germany" selects the Berlin entry, and "All" turns the city filter off.
        String[][] cases = {
            {"pgOverlayType", "water", "w"}, {"pgQuery", " HARBOUR ", "w"}, {"pgQuery", "fire", "f"},
            {"pgCity", "Berlin, Germany", "f"}, {"pgLevel", "L1", "w"}, {"pgCity", "All", "f,w"},
        };
        for (String[] c : cases) {
            start(startIntent("rockets", new JSONObject().put(c[0], c[1]), both));
            assertEquals(c[0] + "=" + c[1], List.of(c[2].split(",")), ids(service.visibleSpawns));
        }
    }

    @Test
    public void sortsByDespawnDistanceOrCooldownAndExpiredEntriesLeave() throws Exception {
        JSONObject far = spawn("far", "Far", 5).put("lat", 10.0).put("lng", 20.0);
        JSONObject near = spawn("near", "Near", 7).put("lat", 1.0).put("lng", 1.0);
        JSONObject mid = spawn("mid", "Mid", 1).put("lat", 1.3).put("lng", 1.0);
        // The default sort is by despawn time: mid at 1 minute, far at 5 and near at 7.
        assertEquals(List.of("mid", "far", "near"), visible(new JSONObject(), far, near, mid));
        // Without a cooldown origin, the distance sort keeps the given order.
        assertEquals(List.of("far", "near", "mid"), visible(new JSONObject().put("sort", "distance"), far, near, mid));
        service.preferences.edit().putString("cooldown_origin_lat", "1.0").putString("cooldown_origin_lng", "1.0").apply();
        // With the origin at (1,1), near is 0 km away, mid about 33 km, and far much farther.
        assertEquals(List.of("near", "mid", "far"), visible(new JSONObject().put("sort", "distance"), far, near, mid));
        // At latitude 1.005 this spawn is about 0.56 km from the origin.
        JSONObject nearish = spawn("nearish", "Nearish", 2).put("lat", 1.005).put("lng", 1.0);
        // Both near ones need no cooldown, so that sort keeps their given order.
        assertEquals(List.of("nearish", "near", "mid", "far"),
                visible(new JSONObject().put("sort", "cooldown"), far, nearish, near, mid));

        // This spawn expires 1.5 s from now. After 1.6 s of real time and 30 s of looper time, the
        // test expects it pruned from the visible list.
        JSONObject soon = spawn("soon", "Soon", 0).put("despawnAt", Instant.now().plusMillis(1500).toString());
        assertEquals(List.of("soon", "near"), visible(new JSONObject(), near, soon));
        Thread.sleep(1600);
        idleFor(30000);
        assertEquals(List.of("near"), ids(service.visibleSpawns));
    }
}
