/*
 * Shared harness for the overlay tests: it builds START intents, starts the service or re-sends to
 * the one already running, pumps the Robolectric main looper, and walks the views the service has
 * added through its window manager. A test calls start, then uses find, texts or touch to drive
 * and read those views. await bridges work that finishes on background executors by polling while
 * idling the looper.
 */
package com.example.mza_pogo_feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Starts the overlay service as MainActivity's intent does, and reads what its windows show. */
public abstract class OverlayTestBase {
    /**
     * Null until the first start and then reused, so every later start within a test reaches the
     * same instance.
     */
    public SpawnOverlayService service;

    @Before
    public void grantOverlay() {
        // Grants the draw-over-other-apps permission in the shadow settings before each test,
        // ahead of any service start.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds a camelCase spawn with fixed id 25, IV, level, CP and coordinates, so every summary
     * reads "<name>, IV 98, level 30, CP 1500". despawnAt is an ISO-8601 instant; minutesLeft 10
     * gives now plus 600 s.
     */
    public static JSONObject spawn(String id, String name, int minutesLeft) throws JSONException {
        return new JSONObject().put("id", id).put("pokemonId", 25).put("name", name).put("iv", "98").put("level", "30")
                .put("cp", "1500").put("lat", 40.5).put("lng", -74.25)
                .put("despawnAt", Instant.now().plusSeconds(minutesLeft * 60L).toString());
    }

    public static Intent startIntent(String kind, JSONObject settings, JSONObject... spawns) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpawnOverlayService.class);
        intent.setAction("com.pokehub.coordinates.overlay.START");
        intent.putExtra("feedKind", kind);
        // These are defaults. Tests override tierLimit, canFilter or feed extras with putExtra
        // after this returns.
        intent.putExtra("tierLimit", 10);
        intent.putExtra("canFilter", true);
        intent.putExtra("settings", settings.toString());
        intent.putExtra("spawns", new JSONArray(List.of(spawns)).toString());
        return intent;
    }

    /** A later start reaches the running service, as a second startService does. */
    public SpawnOverlayService start(Intent intent) {
        if (service == null) {
            // create() runs only onCreate, which is why onStartCommand is called explicitly on
            // every start, each time with startId 1.
            service = Robolectric.buildService(SpawnOverlayService.class, intent).create().get();
        }
        service.onStartCommand(intent, 0, 1);
        // Running the posted main-looper tasks means the windows exist by the time start returns.
        idle();
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, a few seconds at most, for work on the service's executors to reach the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times 25 ms, about 10 s. Each pass idles the looper so results posted
        // from the executors get applied.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(done.getAsBoolean());
    }

    public List<View> windows() {
        // The shadow lists the views currently added as windows. Removed windows drop out, so an
        // empty list means nothing is shown.
        ShadowWindowManagerImpl shadow = Shadow.extract(service.windowManager);
        return shadow.getViews();
    }

    public List<View> all() {
        List<View> views = new ArrayList<>();
        for (View window : windows()) {
            collect(window, views);
        }
        return views;
    }

    /**
     * Depth-first and pre-order: a parent comes before its children, and siblings follow child
     * index order.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The first view whose text or content description is the given text, or null. */
    public View find(String text) {
        for (View view : all()) {
            // Text is compared only on TextViews, while the content description is compared on any
            // view. The first match in traversal order wins.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                    || text.contentEquals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        return null;
    }

    /** What the windows show: each text, and each content description. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : all()) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view.getContentDescription() != null) {
                texts.add(view.getContentDescription().toString());
            }
        }
        return texts;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are passed as given, and metaState is 0. The event is recycled after
        // dispatch since obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
