/*
 * Downloads the spawn feed from service.feedUrl, parses its data array with service.parseFeed and
 * posts the list to service.handler as an ApplySpawnsTask carrying the same requestId, so the
 * staleness check happens there rather than on this thread. Any failure while connecting, reading
 * or parsing leaves spawns null and nothing is posted, so the service keeps its current list.
 */
package app.overlay;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.util.AppUtils;
import kotlin.io.TextStreamsKt;

public final class FetchSpawnsTask implements Runnable {
    public final SpawnOverlayService service;
    public final long requestId;

    public FetchSpawnsTask(SpawnOverlayService service, long requestId) {
        this.service = service;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        List spawns = null;
        try {
            URLConnection conn = new URL(service.feedUrl).openConnection();
            HttpURLConnection connection = (HttpURLConnection) conn;
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            // The Authorization header is sent only for a non-null, non-blank token; a token made
            // only of spaces sends none.
            if (service.bearerToken != null && !StringsKt.isBlank(service.bearerToken)) {
                connection.setRequestProperty("Authorization", "Bearer " + service.bearerToken);
            }
            InputStream stream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            List parsedSpawns;
            try {
                String response = TextStreamsKt.readText(reader);
                JSONObject responseJson = new JSONObject(response);
                JSONArray dataArray;
                // optJSONArray returns null both when data is missing and when it is not an array;
                // either case becomes an empty array handed to parseFeed rather than a failure.
                JSONArray optJSONArray = responseJson.optJSONArray("data");
                if (optJSONArray != null) {
                    dataArray = optJSONArray;
                } else {
                    dataArray = new JSONArray();
                }
                parsedSpawns = service.parseFeed(dataArray);
            } catch (Throwable th) {
                // Closes the reader while keeping the parse error as the primary throwable, then
                // rethrows it into the outer catch.
                AppUtils.closeFinally(reader, th);
                throw th;
            }
            reader.close();
            spawns = parsedSpawns;
        } catch (Throwable t) {
            spawns = null;
        }
        if (spawns != null) {
            service.handler.post(new ApplySpawnsTask(service, requestId, spawns));
        }
    }
}
