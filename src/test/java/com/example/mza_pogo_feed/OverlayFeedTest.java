/*
 * Checks, under Robolectric, how the overlay service loads card sprites and refreshes its list
 * from remote feeds, with every request answered by an in-process HTTP server. A static block
 * reroutes each https URL to that server, so the URL's host followed by its file becomes the path
 * looked up in the served map. Each test fills served before starting the service, then reads back
 * the Authorization header the handler recorded for each path. The server is rebuilt before each
 * test on a free port, and that port is published through a system property which the rerouting
 * handler reads whenever it opens a connection.
 */
package com.example.mza_pogo_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.overlay.OverlaySpawn;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sprites and feed refreshes, served by an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OverlayFeedTest extends OverlayTestBase {
    static {
        // The https hosts the code names (sprites, event feeds) are served by the local server.
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The port is read on every connection rather than captured once, so the
                    // handler reaches whichever server the current test started.
                    return new URL("http://127.0.0.1:" + System.getProperty("overlay.test.port") + "/" + url.getHost()
                            + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    /**
     * Holds response bodies keyed by request path. It is a concurrent map because the server's
     * handler thread reads it while the test thread fills it.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Holds the last Authorization header seen for each path, stored as the string "null" when the
     * header is absent. containsKey therefore tells whether a path was requested at all.
     */
    private final Map<String, String> authorizations = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The header is recorded before the body lookup, so requests answered with 404 are
            // still recorded.
            authorizations.put(exchange.getRequestURI().getPath(),
                    String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body, which is how the 404 reply for an unknown path is
            // built.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.setProperty("overlay.test.port", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServing() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * find returns the card's outer group. Its second child holds the sprite as that child's first
     * view, and any other layout fails here with a cast or null error.
     */
    private ImageView sprite(String summary) {
        return (ImageView) ((ViewGroup) ((ViewGroup) find(summary)).getChildAt(1)).getChildAt(0);
    }

    @Test
    public void cardShowsBundledAssetElseDownloadedSpriteElseHelpIcon() throws Exception {
        try (InputStream logo = RuntimeEnvironment.getApplication().getAssets().open("flutter_assets/assets/logo.png")) {
            // Only the image for pokemonId 25, which the spawn helper sets by default, is served,
            // using the bundled logo as valid PNG bytes. The request for id 26 gets a 404.
            served.put("/raw.githubusercontent.com/WatWowMap/wwm-uicons/main/pokemon/25.png", logo.readAllBytes());
        }
        // This entry names a bundled assetPath, and its drawable is asserted straight after start
        // without await, so the test expects the bundled image to load without a download.
        JSONObject rocket = spawn("r", "Fire", 10).put("kind", "rockets").put("assetPath", "assets/types/fire.png");
        JSONObject missing = spawn("m", "Ghost", 10).put("pokemonId", 26);
        start(startIntent("spawns", new JSONObject(), rocket, spawn("p", "Pikachu", 10), missing));

        ImageView bundled = sprite("Fire, IV 98, level 30, CP 1500");
        assertTrue(bundled.getDrawable() instanceof BitmapDrawable);
        ImageView downloaded = sprite("Pikachu, IV 98, level 30, CP 1500");
        ImageView placeholder = sprite("Ghost, IV 98, level 30, CP 1500");
        // Downloads finish on background threads, so await keeps pumping the main looper until
        // both images are set.
        await(() -> downloaded.getDrawable() != null && placeholder.getDrawable() != null);
        // The padding tells the outcomes apart: 5 dp for a downloaded sprite and 9 dp for the
        // fallback icon shown when the download fails.
        assertEquals(service.dp(5), downloaded.getPaddingLeft());
        assertEquals(service.dp(9), placeholder.getPaddingLeft());
    }

    @Test
    public void feedUrlReplacesTheListOnRefresh() throws Exception {
        // A snake_case feed item whose iv of "100" the test expects to be flagged hundo.
        JSONObject item = new JSONObject().put("id", "f1").put("pokemon_name", "Mew").put("form_name", "Normal")
                .put("iv", "100").put("level", "35").put("cp", "2000").put("lat", 1.5).put("lng", 2.5)
                .put("despawn_at", Instant.now().plusSeconds(600).toString());
        served.put("/feed", new JSONObject().put("data", new JSONArray().put(item)).toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = startIntent("spawns", new JSONObject(), spawn("a", "Pikachu", 10));
        // A plain http URL reaches the local server directly, without passing through the https
        // rerouting.
        intent.putExtra("feedUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/feed");
        intent.putExtra("bearerToken", "secret");
        start(intent);
        await(() -> find("Mew, IV 100, level 35, CP 2000") != null);
        // After the refresh only the feed item remains, so the startup spawn "a" has been replaced
        // rather than merged.
        assertEquals(1, service.allSpawns.size());
        assertTrue(service.allSpawns.get(0).hundo);
        // The token is sent with a "Bearer " prefix.
        assertEquals("Bearer secret", authorizations.get("/feed"));
    }

    @Test
    public void eventFeedRefreshesARaidsList() throws Exception {
        // end_time is given in epoch seconds, ten minutes ahead.
        long end = Instant.now().getEpochSecond() + 600;
        // r2 carries level 6 but no name or city, and the test waits for its text "Mega Unknown
        // boss". r1 carries pokemon_id 150 with a name and a city.
        JSONArray raids = new JSONArray()
                .put(new JSONObject().put("id", "r2").put("latitude", 1.6).put("longitude", 2.6).put("end_time", end)
                        .put("pokemon_id", 384).put("level", 6))
                .put(new JSONObject().put("id", "r1").put("latitude", 1.5).put("longitude", 2.5).put("end_time", end)
                        .put("pokemon_id", 150).put("level", 5).put("name", "Gym").put("city", "Town"));
        served.put("/assets-v2.pgtools.net/raids.json", raids.toString().getBytes(StandardCharsets.UTF_8));
        // The start entry shares pokemonId 150 with r1. Because it is gone after the refresh, the
        // later "Mewtwo" lookup can only match r1.
        JSONObject known = spawn("raids:old", "Mewtwo", 10).put("pokemonId", 150).put("kind", "raids").put("tag", "T5");
        Intent intent = startIntent("raids", new JSONObject(), known);
        // Of the two URLs, only the first host is requested, as the checks on authorizations below
        // confirm.
        intent.putExtra("feedUrls", "[\"https://assets-v2.pgtools.net/raids.json\", \"https://elsewhere.example/raids.json\"]");
        start(intent);
        await(() -> find("Mega Unknown boss") != null);
        assertNotNull(find("Mewtwo"));
        List<String> ids = new ArrayList<>();
        // Refreshed ids carry the feed kind as a "raids:" prefix.
        for (OverlaySpawn spawn : service.allSpawns) {
            ids.add(spawn.spawnId);
        }
        // Refreshed entries are kept in id order.
        assertEquals(List.of("raids:r1", "raids:r2"), ids);
        assertTrue(authorizations.containsKey("/assets-v2.pgtools.net/raids.json"));
        assertFalse(authorizations.containsKey("/elsewhere.example/raids.json"));
    }
}
