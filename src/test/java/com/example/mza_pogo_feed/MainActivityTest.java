/*
 * Drives the activity's overlay method channel as a caller would, checking each method's reply and
 * the service or activity intents it starts. The activity is built fresh for each test, and every
 * call records its reply in an Answer. It also checks that the string-resource handler resolves
 * app strings per locale. Finally it checks that a locale change sends the device locales on the
 * locale channel as a flat list of language, country, script and variant strings.
 */
package com.example.mza_pogo_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.provider.Settings;

import channels.MethodResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The overlay channel as the Dart side calls it, and the host's locale wiring. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends OverlayTestBase {
    /** Records the one answer a call gets. */
    static final class Answer implements MethodResult {
        /**
         * error keeps only the code, dropping message and details.
         */
        Object value;
        String error;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            error = code;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    /**
     * setup() runs the activity through its lifecycle so the engine's channels can take calls.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Answer call(String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        // The answer is read right after delivery, so each check relies on the handler replying
        // before deliver returns.
        activity.engine.channel("com.pokehub.coordinates/overlay").deliver(method, arguments, answer);
        return answer;
    }

    /**
     * getNextStartedService consumes the intent, so consecutive calls each see their own action.
     */
    private String nextServiceAction(String method) {
        call(method, null);
        return shadowOf(activity).getNextStartedService().getAction();
    }

    @Test
    public void startOverlayRunsTheServiceFromTheChannel() throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("feedKind", "spawns");
        arguments.put("tierLimit", 5);
        arguments.put("settings", "{\"sort\":\"despawn\"}");
        arguments.put("spawns", "[" + spawn("a", "Pikachu", 10) + "," + spawn("b", "Eevee", 20) + "]");
        // With overlay drawing denied, startOverlay answers the overlay_permission error code.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("overlay_permission", call("startOverlay", arguments).error);
        assertEquals(Boolean.FALSE, call("canDrawOverlays", null).value);

        // Once permission is granted, the channel starts the service, and the test hands that
        // intent to the base class's start so texts() can read the overlay.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(Boolean.TRUE, call("canDrawOverlays", null).value);
        call("startOverlay", arguments);
        start(shadowOf(activity).getNextStartedService());
        for (String text : texts()) {
            System.out.println("overlay: " + text);
        }
        // containsAll ignores order and any extra texts, so only these labels have to appear.
        assertTrue(texts().containsAll(Arrays.asList("SPAWNS", "Pikachu, IV 98, level 30, CP 1500", "Eevee, IV 98, level 30, CP 1500")));
        assertEquals(Boolean.TRUE, call("isRunning", null).value);
        assertEquals("spawns", call("getOverlayFeed", null).value);
        // Settings come back as a JSON string holding the sort passed to startOverlay.
        assertEquals("despawn", new JSONObject((String) call("getOverlaySettings", null).value).getString("sort"));
    }

    @Test
    public void controlMethodsSendTheirActionsAndAnswer() {
        // Each control method starts the service with its own action and needs no arguments.
        assertEquals("com.pokehub.coordinates.overlay.HIDE", nextServiceAction("hideOverlay"));
        assertEquals("com.pokehub.coordinates.overlay.STOP", nextServiceAction("stopOverlay"));
        assertEquals("com.pokehub.coordinates.overlay.SET_COOLDOWN", nextServiceAction("setCooldownHere"));

        call("requestOverlayPermission", null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The system overlay-permission screen opens for this app through a package: data URI.
        assertEquals("package:com.pokehub.coordinates", settings.getDataString());

        // The location request replies success with null and asks for the runtime permission with
        // request code 1204.
        assertNull(call("requestLocationPermission", null).value);
        assertEquals(1204, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Unknown method names get notImplemented rather than an error.
        assertTrue(call("unknownMethod", null).notImplemented);
    }

    @Test
    public void openOverlaySettingsIsConsumedOnceAfterLaunchOrNewIntent() {
        // Without the launch extra the flag reads false.
        assertEquals(Boolean.FALSE, call("consumeOpenOverlaySettings", null).value);
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("openOverlaySettings", true);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(Boolean.TRUE, call("consumeOpenOverlaySettings", null).value);
        // Reading the flag clears it, so the second read is false.
        assertEquals(Boolean.FALSE, call("consumeOpenOverlaySettings", null).value);
        activity.onNewIntent(new Intent(intent));
        // A later intent without the extra does not clear a flag raised by an earlier one; it
        // stays set until read.
        activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(Boolean.TRUE, call("consumeOpenOverlaySettings", null).value);
    }

    @Test
    public void localeManagerAnswersStringQueriesAndSendsTheDeviceLocales() {
        // The app name resolves for en_US, and an unknown name gives null instead of an exception.
        assertEquals("PokeHub Coordinates", activity.engine.messenger.messageHandler.getStringResource("app_name", "en_US"));
        assertNull(activity.engine.messenger.messageHandler.getStringResource("missing", "en"));
        // Setup already sent setLocale on the locale channel.
        assertEquals("setLocale", activity.engine.messenger.channel.sent.method);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Configuration configuration = new Configuration(controller.get().getResources().getConfiguration());
        // zh-Hant-TW carries a script and France does not, so each locale becomes four strings
        // with empty ones for missing parts.
        configuration.setLocales(new LocaleList(Locale.forLanguageTag("zh-Hant-TW"), Locale.FRANCE));
        controller.configurationChange(configuration);
        // The list is read from the controller's current activity, which the configuration change
        // may have replaced.
        assertEquals(Arrays.asList("zh", "TW", "Hant", "", "fr", "FR", "", ""),
                controller.get().engine.messenger.channel.sent.arguments);
    }
}
