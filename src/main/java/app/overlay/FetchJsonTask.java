/*
 * Fetches a URL and parses the whole response body as a JSON array, which call returns, or null on
 * any failure. Connect and read timeouts are 4000 ms each. An error status makes getInputStream
 * throw, and a body that is not a JSON array makes the JSONArray constructor throw; both end in
 * the outer catch.
 */
package app.overlay;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import org.json.JSONArray;

import kotlin.text.Charsets;
import app.util.AppUtils;
import kotlin.io.TextStreamsKt;

public final class FetchJsonTask implements Callable {
    public final String url;

    public FetchJsonTask(SpawnOverlayService service, String url) {
        this.url = url;
    }

    @Override
    public final Object call() {
        String urlString = this.url;
        try {
            URLConnection conn = new URL(urlString).openConnection();
            HttpURLConnection connection = (HttpURLConnection) conn;
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            try {
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
                JSONArray array;
                try {
                    array = new JSONArray(TextStreamsKt.readText(reader));
                } catch (Throwable th) {
                    AppUtils.closeFinally(reader, th);
                    throw th;
                }
                reader.close();
                return array;
            } finally {
                // Disconnect runs on success and failure alike, after the parsed array is already
                // held in memory.
                connection.disconnect();
            }
        } catch (Throwable th) {
            return null;
        }
    }
}
