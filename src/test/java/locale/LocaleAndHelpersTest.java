/*
 * Runs under Robolectric, so the Android configuration, locale-list, looper and message classes
 * work on the JVM. The locale tests drive LocaleManager through the application's shared
 * Resources. Before each findBestLocale call, best() rewrites the device locale list, so each
 * assertion sees only the list it set. The handler test queues one delayed message and then
 * removes it, so nothing runs on the background looper. The overlay tests build OverlaySpawn and
 * PvpDetail from placeholder values and vary only the fields that decide the result.
 */
package locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.LocaleList;
import android.os.Message;

import app.overlay.OverlaySpawn;
import app.overlay.PvpDetail;

import channels.ChannelMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import messaging.PlatformChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import thread.MainThreadHandlers;

/** LocaleManager's locale rules, MainThreadHandlers, and the overlay row's tag and PVP line. */
@RunWith(RobolectricTestRunner.class)
public class LocaleAndHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void localesParseScriptThenRegion() {
        // Underscores act like hyphens, a four-letter subtag is read as a script before the
        // region, and a numeric region such as 419 is kept. In en-POSIX-GB the five-letter POSIX
        // is not a script, and the expected tag keeps only the language.
        String[][] cases = {{"zh_Hant_TW", "zh-Hant-TW"}, {"en-US", "en-US"}, {"sr_Latn", "sr-Latn"}, {"es-419", "es-419"},
                {"en-POSIX-GB", "en"}};
        for (String[] c : cases) {
            assertEquals(c[1], LocaleManager.parseLocale(c[0]).toLanguageTag());
        }
    }

    /**
     * Copies the current configuration, sets its locales to the comma-separated tags in device and
     * writes it back with updateConfiguration. It then asks findBestLocale to choose among the
     * supported tags.
     */
    private Locale best(LocaleManager manager, String device, String... supported) {
        Resources resources = app.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocales(LocaleList.forLanguageTags(device));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        ArrayList<Locale> locales = new ArrayList<>();
        for (String tag : supported) {
            locales.add(Locale.forLanguageTag(tag));
        }
        return manager.findBestLocale(locales);
    }

    @Test
    public void bestLocaleFollowsDeviceOrderThenSpecificityThenFirstSupported() {
        LocaleManager manager = new LocaleManager(app, new ChannelMessenger(new PlatformChannel("flutter/localization")));
        // fr-FR has no exact match, but fr-CA shares its language. That match to the first device
        // locale outranks de-DE, which matches the second device locale exactly.
        assertEquals(Locale.forLanguageTag("fr-CA"), best(manager, "fr-FR,de-DE", "de-DE", "fr-CA", "en"));
        // An exact fr-FR match beats fr-CA, even though fr-CA is listed first.
        assertEquals(Locale.forLanguageTag("fr-FR"), best(manager, "fr-FR,de-DE", "fr-CA", "de-DE", "fr-FR"));
        // No device locale matches, so the first supported locale is returned.
        assertEquals(Locale.forLanguageTag("de-DE"), best(manager, "ja-JP", "de-DE", "en"));
        // An empty supported list gives null.
        assertNull(best(manager, "ja-JP"));
    }

    @Test
    public void createdHandlersPostAsynchronousMessagesOnTheGivenLooper() {
        HandlerThread thread = new HandlerThread("handlers");
        thread.start();
        Handler handler = MainThreadHandlers.createHandler(thread.getLooper());
        assertSame(thread.getLooper(), handler.getLooper());
        Message message = Message.obtain(handler, 1);
        // The one-minute delay keeps the message queued while its asynchronous flag is checked.
        // removeMessages and quit then drop it and stop the thread.
        handler.sendMessageDelayed(message, 60_000);
        assertTrue(message.isAsynchronous());
        handler.removeMessages(1);
        thread.quit();
    }

    private static String tag(String kind, boolean hundo, PvpDetail... details) {
        // Only hundo, details and kind vary; the other arguments are placeholders.
        return new OverlaySpawn("id", 1, null, null, "b", "n", "", "", "", "", 0, 0, 0, hundo, List.of(details), kind,
                "", "", "", "", "", "").pickTag().label;
    }

    private static PvpDetail pvp(String code, boolean eligible, Integer rank) {
        return new PvpDetail(code, eligible, rank, "", List.of());
    }

    @Test
    public void tagsGoByKindThenHundoThenBestRankedEligibleLeague() {
        PvpDetail gl1 = pvp("GL", true, 1);
        // The kind decides first, even with hundo set and a rank-1 GL entry.
        assertEquals("ROCKET", tag("rockets", true, gl1));
        assertEquals("RAID", tag("raids", true, gl1));
        assertEquals("MAX", tag("maxBattles", true, gl1));
        // For plain spawns, hundo gives 100 ahead of any league.
        assertEquals("100", tag("spawns", true, gl1));
        // The lower rank wins: UL at 3 beats GL at 5.
        assertEquals("UL", tag("spawns", false, pvp("GL", true, 5), pvp("UL", true, 3)));
        // On equal ranks GL beats UL, and UL beats LL, whatever the list order.
        assertEquals("GL", tag("spawns", false, pvp("UL", true, 3), pvp("GL", true, 3)));
        assertEquals("UL", tag("spawns", false, pvp("LL", true, 3), pvp("UL", true, 3)));
        // A null rank loses even to rank 100.
        assertEquals("LL", tag("spawns", false, pvp("GL", true, null), pvp("LL", true, 100)));
        // Ineligible entries are skipped, however good their rank.
        assertEquals("UL", tag("spawns", false, pvp("GL", false, 1), pvp("UL", true, 9)));
        // With no eligible league, the tag is a bullet.
        assertEquals("\u2022", tag("spawns", false, pvp("GL", false, 1)));
        assertEquals("\u2022", tag("spawns", false));
    }

    @Test
    public void pvpLinesOmitMissingRankBlankTargetAndEmptyNotes() {
        // The league code comes first, then rank and target, with each note joined by a bullet.
        assertEquals("GL #5 of Target \u2022 note1 \u2022 note2",
                new PvpDetail("GL", true, 5, "Target", List.of("note1", "note2")).describe());
        // A null rank, a whitespace-only target and no notes leave only the code.
        assertEquals("UL", new PvpDetail("UL", true, null, " ", List.of()).describe());
    }
}
