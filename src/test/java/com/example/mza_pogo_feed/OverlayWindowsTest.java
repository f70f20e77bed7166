/*
 * Drives the overlay's windows through clicks, long clicks and synthetic touches, and checks the
 * resulting service fields, shared preferences, clipboard, started activities and notification.
 * Most tests begin with startTwo and then act on views found by their text or content description.
 * A second startTwo within a test sends a new START to the same instance. The preferences file is
 * read directly to see what the service saved.
 */
package com.example.mza_pogo_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The overlay windows and their controls, run from START as MainActivity starts the service. */
@RunWith(RobolectricTestRunner.class)
public class OverlayWindowsTest extends OverlayTestBase {
    private static final String PIKACHU = "Pikachu, IV 98, level 30, CP 1500";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The first spawn has 10 minutes left and the second 20, with ids "a" and "b".
     */
    private void startTwo(JSONObject settings) throws Exception {
        start(startIntent("spawns", settings, spawn("a", "Pikachu", 10), spawn("b", "Eevee", 20)));
    }

    private SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE, and the file name has to match the one the service writes.
        return app.getSharedPreferences("spawn_overlay_native", 0);
    }

    private String clip() {
        // Reads the first item of the primary clip, which throws if nothing has been copied yet.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private View card(String summary) {
        // The summary view's second child is the part that takes touches, so taps and swipes go
        // there.
        return ((ViewGroup) find(summary)).getChildAt(1);
    }

    @Test
    public void startShowsBubbleLabelAndCardsAndTapsToggleTheList() throws Exception {
        startTwo(new JSONObject());
        assertTrue(SpawnOverlayService.running);
        // The bubble is found by its content description, which includes the spawn count.
        View bubble = find("2 available Spawns");
        assertTrue(bubble instanceof ImageView);
        assertNotNull(find("SPAWNS"));
        assertNotNull(find(PIKACHU));
        assertNotNull(find("Eevee, IV 98, level 30, CP 1500"));
        // Tapping the bubble hides the card list, and tapping the SPAWNS label shows it again.
        bubble.performClick();
        assertNull(find(PIKACHU));
        find("SPAWNS").performClick();
        assertNotNull(find(PIKACHU));
    }

    @Test
    public void bubbleDragSnapsAndSavesAndDropOnCloseTargetStops() throws Exception {
        startTwo(new JSONObject());
        View bubble = find("2 available Spawns");
        // Drags from (10,190) to (210,300). Once the bubble moves, the close target appears, and
        // on release the saved x snaps to the right edge less an 8 dp margin while the saved y is
        // 290.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 190);
        touch(bubble, MotionEvent.ACTION_MOVE, 210, 300);
        assertNotNull(find("Release to close overlay"));
        touch(bubble, MotionEvent.ACTION_UP, 210, 300);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width - bubble.getWidth() - service.dp(8), preferences().getInt("controller_x", -1));
        assertEquals(290, preferences().getInt("controller_y", -1));
        assertNull(find("Release to close overlay"));

        int height = app.getResources().getDisplayMetrics().heightPixels;
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        // Drops at the horizontal centre, 62 dp above the bottom of the display, over the close
        // target. The service then stops and every window is removed.
        touch(bubble, MotionEvent.ACTION_MOVE, width / 2f, height - service.dp(62));
        touch(bubble, MotionEvent.ACTION_UP, width / 2f, height - service.dp(62));
        assertFalse(SpawnOverlayService.running);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void settingsPanelButtonsActAndOutsideTouchCloses() throws Exception {
        startTwo(new JSONObject().put("autoRemove", false));
        View bubble = find("2 available Spawns");
        // Long clicks toggle the settings panel: open, closed, then open again for the button
        // checks.
        bubble.performLongClick();
        assertNotNull(find("Spawns overlay \u2022 2 available"));
        bubble.performLongClick();
        assertNull(find("Spawns overlay \u2022 2 available"));
        bubble.performLongClick();

        // The sort choice reaches both the static currentSettings JSON and the instance's settings
        // object.
        find("DIST").performClick();
        assertEquals("distance", new JSONObject(SpawnOverlayService.currentSettings).getString("sort"));
        find("CD").performClick();
        assertEquals("cooldown", service.settings.getString("sort"));
        find("TIME").performClick();
        assertEquals("despawn", service.settings.getString("sort"));
        // Neither spawn is hundo, so the hundo-only filter empties the visible list, and ALL
        // brings both back.
        find("100").performClick();
        assertTrue(service.settings.getBoolean("hundo"));
        assertTrue(service.visibleSpawns.isEmpty());
        find("ALL").performClick();
        assertFalse(service.settings.getBoolean("hundo"));
        assertEquals(2, service.visibleSpawns.size());
        // Each league button sets its flag, and clicking all three leaves them all true.
        for (String league : new String[] {"LL", "GL", "UL"}) {
            find(league).performClick();
        }
        assertTrue(service.settings.getBoolean("little") && service.settings.getBoolean("great")
                && service.settings.getBoolean("ultra"));
        // The button is labelled with the current tap action and flips it when clicked: TP
        // switches to copy, and COPY switches back to teleport.
        find("TP").performClick();
        assertEquals("copy", service.settings.getString("tapAction"));
        find("COPY").performClick();
        assertEquals("teleport", service.settings.getString("tapAction"));

        // Without a last teleport position the button saves no cooldown origin. Once
        // last_teleport_lat and last_teleport_lng exist, they are copied into it.
        find("Set cooldown").performClick();
        assertNull(preferences().getString("cooldown_origin_lat", null));
        preferences().edit().putString("last_teleport_lat", "40.0").putString("last_teleport_lng", "-74.0").apply();
        find("Set cooldown").performClick();
        assertEquals("40.0", preferences().getString("cooldown_origin_lat", null));

        find("App").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With all three league flags on and neither spawn carrying pvp data, the panel header now
        // counts 0.
        View panel = (View) find("Spawns overlay \u2022 0 available").getParent();
        // A touch outside the panel closes it.
        touch(panel, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertNull(find("App"));

        bubble.performLongClick();
        // Hide removes every window, and the SHOW intent adds them back, with the bubble now
        // describing 0 spawns.
        find("Hide").performClick();
        assertTrue(service.hidden);
        assertTrue(windows().isEmpty());
        service.onStartCommand(new Intent("com.pokehub.coordinates.overlay.SHOW"), 0, 2);
        find("0 available Spawns").performLongClick();
        find("Stop").performClick();
        assertFalse(SpawnOverlayService.running);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void cardTapTeleportsOrCopiesAndAutoRemoveDismisses() throws Exception {
        startTwo(new JSONObject());
        View card = card(PIKACHU);
        touch(card, MotionEvent.ACTION_DOWN, 5, 5);
        touch(card, MotionEvent.ACTION_UP, 5, 5);
        // A tap without movement, under the default action, starts a view intent for the spawn's
        // coordinates, records them as the last teleport, and with autoRemove on by default
        // removes the card.
        assertEquals("http://pk.md/40.5,-74.25", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("40.5", preferences().getString("last_teleport_lat", null));
        assertNull(find(PIKACHU));

        // A second START to the same service switches to copy with autoRemove off. The tap then
        // puts "lat,lng" on the clipboard and the card stays.
        startTwo(new JSONObject().put("tapAction", "copy").put("autoRemove", false));
        card = card("Eevee, IV 98, level 30, CP 1500");
        touch(card, MotionEvent.ACTION_DOWN, 5, 5);
        touch(card, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("40.5,-74.25", clip());
        assertNotNull(find("Eevee, IV 98, level 30, CP 1500"));
    }

    @Test
    public void swipePast38dpDismissesForGood() throws Exception {
        startTwo(new JSONObject());
        View card = card(PIKACHU);
        // A 30 px move to the right leaves the card. A leftward move of dp(40) dismisses it and
        // stores id "a" in dismissed_ids.
        touch(card, MotionEvent.ACTION_DOWN, 100, 10);
        touch(card, MotionEvent.ACTION_MOVE, 130, 10);
        touch(card, MotionEvent.ACTION_UP, 130, 10);
        assertNotNull(find(PIKACHU));
        touch(card, MotionEvent.ACTION_DOWN, 100, 10);
        touch(card, MotionEvent.ACTION_MOVE, 100 - service.dp(40), 10);
        touch(card, MotionEvent.ACTION_UP, 100 - service.dp(40), 10);
        assertNull(find(PIKACHU));
        assertTrue(preferences().getStringSet("dismissed_ids", null).contains("a"));

        // A fresh START with the same spawns keeps "a" hidden, so the dismissal survives restarts.
        startTwo(new JSONObject());
        assertNull(find(PIKACHU));
        assertNotNull(find("Eevee, IV 98, level 30, CP 1500"));
    }

    @Test
    public void cardLongPressOpensDetailsWhoseButtonsWorkAndWhichHidesAfter15s() throws Exception {
        startTwo(new JSONObject().put("autoRemove", false));
        View card = card(PIKACHU);
        // Holding for 520 ms of looper time before release counts as a long press. It opens the
        // details instead of teleporting.
        touch(card, MotionEvent.ACTION_DOWN, 5, 5);
        idleFor(520);
        touch(card, MotionEvent.ACTION_UP, 5, 5);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(texts().contains("IV 98   \u2022   LVL 30   \u2022   CP 1500"));
        assertTrue(texts().contains("Cooldown origin not set \u2022 Set it in GeoDex Settings"));

        // Copy feed copies the name, a stats line and coordinates to six decimals. Coordinates
        // copies only the last part, and Teleport starts the view intent without changing
        // tapAction.
        find("Copy feed").performClick();
        assertEquals("Pikachu\nIV 98 \u2022 LVL 30 \u2022 CP 1500\n40.500000, -74.250000", clip());
        find("Coordinates").performClick();
        assertEquals("40.500000, -74.250000", clip());
        find("Teleport").performClick();
        assertEquals("http://pk.md/40.5,-74.25", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("teleport", service.settings.optString("tapAction", "teleport"));

        // Fifteen seconds of looper time close the details while the card stays listed.
        idleFor(15000);
        assertNull(find("Copy feed"));
        assertNotNull(find(PIKACHU));
    }

    @Test
    public void notificationActionsActAsOnStartCommandSays() throws Exception {
        startTwo(new JSONObject());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // HIDE and SHOW flip the notification's first action between Show and Hide as well as
        // toggling the windows.
        service.onStartCommand(new Intent("com.pokehub.coordinates.overlay.HIDE"), 0, 2);
        assertTrue(windows().isEmpty());
        assertEquals("Show", shadowOf(notifications).getNotification(4081).actions[0].title.toString());
        service.onStartCommand(new Intent("com.pokehub.coordinates.overlay.SHOW"), 0, 2);
        assertNotNull(find(PIKACHU));
        assertEquals("Hide", shadowOf(notifications).getNotification(4081).actions[0].title.toString());

        service.onStartCommand(new Intent("com.pokehub.coordinates.overlay.SETTINGS"), 0, 2);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        preferences().edit().putString("last_teleport_lat", "1.5").putString("last_teleport_lng", "2.5").apply();
        // SET_COOLDOWN copies the last teleport position into the cooldown origin and stamps a
        // start time.
        service.onStartCommand(new Intent("com.pokehub.coordinates.overlay.SET_COOLDOWN"), 0, 2);
        assertEquals("2.5", preferences().getString("cooldown_origin_lng", null));
        assertTrue(preferences().getLong("cooldown_started_at", 0) > 0);

        // STOP clears both the static running flag and currentSettings, and removes every window.
        service.onStartCommand(new Intent("com.pokehub.coordinates.overlay.STOP"), 0, 2);
        assertFalse(SpawnOverlayService.running);
        assertNull(SpawnOverlayService.currentSettings);
        assertTrue(windows().isEmpty());
    }
}
