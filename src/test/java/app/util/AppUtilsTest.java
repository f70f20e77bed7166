/*
 * Pins down the utility helpers by feeding them small literal inputs, mostly single-quoted JSON,
 * and asserting exact outputs, including the null, empty and exception cases. The largest group
 * checks how feed objects become overlay entries. Ids are prefixed with the feed kind, names come
 * from a boss-name table keyed by pokemonId, and tags and filter labels are derived from level
 * numbers. The rest cover structural equality and hashing, JSON and version parsing, manifest
 * meta-data and network policy XML, files and bitmaps, and coroutine and reflection plumbing, with
 * Robolectric shadows standing in for platform services.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.util.Xml;

import androidx.datastore.preferences.protobuf.ByteString;

import app.overlay.OverlaySpawn;
import app.overlay.PvpDetail;

import com.pokehub.coordinates.R;

import coroutinecontext.Continuation;
import coroutinecontext.ContinuationInterceptor;
import coroutineimpl.ContinuationImpl;
import coroutineinternal.DispatchedContinuation;
import coroutineinternal.ScopeCoroutine;
import coroutines.CompletedExceptionally;
import coroutines.CoroutineDispatcher;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

import layout.AxisOrientationHelper;

import loader.FlutterApplicationInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import version.SemanticVersion;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * Robolectric's application gives real cache directories, packaged resources and a package
     * manager whose meta-data a shadow can replace.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Boss-name table passed to every event parse; an id missing from it, such as 0, takes the
     * unknown-boss path.
     */
    private static final JSONObject BOSSES = json("{'150':'Mewtwo','382':'Kyogre'}");

    /**
     * Wraps the checked JSONException so fixtures can be built in static initialisers and helpers
     * without throws clauses; org.json accepts the single quotes used throughout.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Rethrows any Throwable without declaring it by casting to an inferred unchecked type, so
     * lambdas with no throws clause can raise IOException or ClassNotFoundException; the Object
     * return lets a call stand as the lambda's value.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> Object sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Test
    public void pvpEntriesReadDetailsAsGivenOrLegacyTextDeduplicated() {
        // With pvpDetails present the legacy pvp and leagues keys are ignored. The code comes from
        // code, else from the label's league word, and is upper-cased ('gl' gives GL). Ranks that
        // are zero, negative or non-numeric become null, eligible defaults to true, and a Master
        // label or the bare 7 is dropped. Rows are not deduplicated: both GL rows stay.
        assertEquals(List.of(new PvpDetail("GL", true, 5, "Medicham", List.of("a", "b")),
                new PvpDetail("UL", false, null, "", List.of()), new PvpDetail("LL", true, null, "", List.of()),
                new PvpDetail("GL", true, null, "", List.of())),
                AppUtils.parsePvpEntries(json("{'pvpDetails':[{'label':'Great League','code':'','rank':'5',"
                        + "'target':'Medicham','notes':['a','b']},{'code':'UL','eligible':false,'rank':0},{'label':'Master'},7,"
                        + "{'code':'LL','rank':-2},{'code':'gl','rank':'x'}],'pvp':'R1','leagues':['ultra']}")));
        // Legacy form: 'r 7' yields rank 7, shared by every league. League words are deduplicated
        // in order, so 'Great' and 'gl' make one GL, and Master yields nothing.
        assertEquals(List.of(new PvpDetail("GL", true, 7, "", List.of()), new PvpDetail("UL", true, 7, "", List.of())),
                AppUtils.parsePvpEntries(json("{'pvp':'r 7','leagues':['Great','gl','Master','Ultra']}")));
        // With no pvp text the rank stays null while the league is still eligible.
        assertEquals(List.of(new PvpDetail("LL", true, null, "", List.of())),
                AppUtils.parsePvpEntries(json("{'leagues':['little']}")));
    }

    @Test
    public void leagueWordsMatchWholeWordsInOrderLittleGreatUltra() {
        // Neither 'small' nor 'master' is a league word, so no league is found.
        assertNull(AppUtils.parseLeague("all small", "master"));
        // Both strings are searched case-insensitively, and little is tried before great and ultra
        // whatever string or position holds it, so 'little' in the second string beats 'Great' in
        // the first.
        assertEquals("LL", AppUtils.parseLeague("Great Ultra", "little"));
        // 'GREAT' is found though it comes after 'ultra', because great is tried first.
        assertEquals("GL", AppUtils.parseLeague("ultra GREAT", ""));
        // Short codes such as UL count as league words too.
        assertEquals("UL", AppUtils.parseLeague("", "UL"));
    }

    @Test
    public void rocketEntriesNameTheGruntTypeAndItsImage() {
        // A rocket entry keeps the pokemon_id it is given out of its pokemonId, leaving 0. Its
        // name and image come from grunt_type 49. invasion_end is seconds and becomes milliseconds
        // (1700 gives 1700000), and the subtitle joins name and city with a bullet.
        OverlaySpawn r = AppUtils.parseEventEntry(json("{'id':'r1','latitude':51.5,'longitude':-0.1,'invasion_end':1700,"
                + "'grunt_type':49,'name':'Stop','city':'London','pokemon_id':150}"), "rockets", BOSSES);
        assertEquals("rockets:r1", r.spawnId);
        assertEquals(0, r.pokemonId);
        assertEquals("Electric", r.name);
        assertEquals("ROCKET", r.tag);
        assertEquals("assets/types/electric.png", r.assetPath);
        assertEquals("rocket:electric", r.typeKey);
        assertEquals(1700000L, r.despawnAt);
        assertEquals("Stop \u2022 London", r.subtitle);
        assertEquals("", r.filterLevel);
        // With no id, name or city, a plain grunt type still parses; it gets no type image and
        // keys as rocket:grunt.
        OverlaySpawn grunt = AppUtils.parseEventEntry(json("{'latitude':1,'longitude':2,'invasion_end':3,'grunt_type':4}"),
                "rockets", BOSSES);
        assertEquals("Grunt", grunt.name);
        assertEquals("", grunt.assetPath);
        assertEquals("rocket:grunt", grunt.typeKey);
        // extra_type 8 with no grunt_type sets pokemonId to 352 even though the object has no
        // pokemon_id.
        assertEquals(352, AppUtils.parseEventEntry(json("{'latitude':1,'longitude':2,'invasion_end':3,'extra_type':8}"),
                "rockets", BOSSES).pokemonId);
    }

    /**
     * Builds a raids entry that varies only level and boss id; form is 3 and costume is 0.
     */
    private static OverlaySpawn raid(int level, int pokemonId) {
        return AppUtils.parseEventEntry(json("{'id':'x','latitude':1,'longitude':2,'end_time':3,'form':3,'costume':0,"
                + "'level':" + level + ",'pokemon_id':" + pokemonId + "}"), "raids", BOSSES);
    }

    @Test
    public void raidEntriesPrefixTheBossAndLabelTheTier() {
        // Each row holds the level, the expected name and the expected filter label. The level
        // picks a name prefix and label, so 13 gives a Shadow name and 'Shadow Level 3'. The tag
        // always repeats the raw level, as in T13.
        String[][] cases = {{"6", "Mega Mewtwo", "Mega"}, {"13", "Shadow Mewtwo", "Shadow Level 3"},
                {"5", "Mewtwo", "Level 5 Legendary"}, {"2", "Mewtwo", "Tier 2"}};
        for (String[] c : cases) {
            OverlaySpawn s = raid(Integer.parseInt(c[0]), 150);
            assertEquals(c[1], s.name);
            assertEquals(c[2], s.filterLevel);
            assertEquals("T" + c[0], s.tag);
        }
        // Level 10 gives the Primal prefix and label, and 16 gives Super Mega.
        OverlaySpawn s = raid(10, 382);
        assertEquals("Primal Kyogre", s.name);
        assertEquals("Primal", s.filterLevel);
        assertEquals("Super Mega Mewtwo", raid(16, 150).name);
        assertEquals("raids:x", s.spawnId);
        assertEquals(382, s.pokemonId);
        assertEquals("pokemon:382", s.typeKey);
        // A nonzero form is kept as an Integer, while costume 0 becomes null, as does the empty
        // assetPath check below.
        assertEquals(Integer.valueOf(3), s.formId);
        assertNull(s.costumeId);
        assertEquals("", s.assetPath);
        // Boss id 0 is not in the table, so the name falls back to 'Unknown boss' and the type key
        // uses that name lower-cased.
        OverlaySpawn unknown = raid(1, 0);
        assertEquals("Unknown boss", unknown.name);
        assertEquals("boss:unknown boss", unknown.typeKey);
    }

    @Test
    public void maxBattlesUseLevelTagsAndFallBackToPositionIdsAndMissingKeysGiveNull() {
        // Max battles have no id here, so the id is built from latitude, longitude and closed_time
        // in milliseconds: 1.5, 2.5 and 10 give "maxBattles:1.5,2.5:10000". The level tag is L
        // plus the level.
        OverlaySpawn m = AppUtils.parseEventEntry(json("{'latitude':1.5,'longitude':2.5,'closed_time':10,'pokemon_id':382,"
                + "'level':3,'powerspot_name':'Spot'}"), "maxBattles", BOSSES);
        assertEquals("maxBattles:1.5,2.5:10000", m.spawnId);
        assertEquals("Kyogre", m.name);
        assertEquals("L3", m.tag);
        assertEquals("L3", m.filterLevel);
        assertEquals("Spot", m.subtitle);
        // A missing latitude gives null rather than an entry.
        assertNull(AppUtils.parseEventEntry(json("{'longitude':2,'end_time':3}"), "raids", BOSSES));
        // Each kind reads its own end key; a raid with only closed_time has no end_time and gives
        // null.
        assertNull(AppUtils.parseEventEntry(json("{'latitude':1,'longitude':2,'closed_time':3}"), "raids", BOSSES));
    }

    @Test
    public void gruntTypesMapInPairsAndZeroReadsTheExtraType() {
        // grunt_type wins over extra_type when present, so 7 is ignored here. Codes come in pairs
        // that share a name, such as 10 and 11 or 49 and 50, while 40, 41, 44, 46 and 51 each have
        // their own.
        String[] expected = {"4 Grunt", "5 Grunt", "10 Dark", "11 Dark", "38 Water", "39 Water", "40 Rocket", "41 Cliff",
                "44 Giovanni", "46 Decoy", "49 Electric", "50 Electric", "51 Rocket"};
        for (String e : expected) {
            String[] p = e.split(" ");
            assertEquals(p[1], AppUtils.getGruntTypeName(json("{'grunt_type':" + p[0] + ",'extra_type':7}")));
        }
        // Without grunt_type the name comes from extra_type; 1 and 10 both give Rocket.
        String[] extras = {"Rocket", "Gimmighoul", "Kecleon", "Showcase", "Rocket"};
        int[] extraTypes = {1, 7, 8, 9, 10};
        for (int i = 0; i < extras.length; i++) {
            assertEquals(extras[i], AppUtils.getGruntTypeName(json("{'extra_type':" + extraTypes[i] + "}")));
        }
    }

    @Test
    public void jsonValuesConvertRecursivelyAndUnknownTypesGiveNull() {
        // Conversion recurses: the int array becomes a JSON array, the map becomes an object, and
        // the set inside it becomes an array. JSONObject.NULL is kept as null.
        assertEquals("[1,null,[2,3],{\"k\":[true]},\"s\"]", AppUtils.toJsonValue(
                List.of(1, JSONObject.NULL, new int[]{2, 3}, Map.of("k", Set.of(true)), "s")).toString());
        // Java null maps to JSONObject.NULL, and existing JSON objects and arrays come back as the
        // same instance, not copies.
        assertSame(JSONObject.NULL, AppUtils.toJsonValue(null));
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        assertSame(object, AppUtils.toJsonValue(object));
        assertSame(array, AppUtils.toJsonValue(array));
        // BigDecimal becomes its string, so the scale survives: "1.50", not 1.5.
        assertEquals("1.50", AppUtils.toJsonValue(new BigDecimal("1.50")));
        // A map with a non-string key cannot become a JSON object and gives null.
        assertNull(AppUtils.toJsonValue(Map.of(1, "x")));
        // Types the converter does not know, such as Rect, give null instead of their toString.
        assertNull(AppUtils.toJsonValue(new Rect()));
    }

    @Test
    public void deepEqualityAndHashesTreatZerosNaNsArraysAndMapKeysStructurally() {
        // The two maps use different int[] instances as keys, so a lookup by get would miss.
        // Equality has to compare keys by content.
        Map<Object, Object> first = new HashMap<>();
        first.put(new int[]{1}, new double[]{-0.0, Double.NaN});
        Map<Object, Object> second = new HashMap<>();
        second.put(new int[]{1}, new double[]{0.0, Double.NaN});
        // Unlike Double.equals, -0.0 must equal 0.0, and unlike ==, NaN must equal NaN. This holds
        // inside arrays, lists and map values too, and the hashes must agree for every equal pair.
        Object[][] equal = {{-0.0, 0.0}, {Double.NaN, Double.NaN}, {-0.0f, 0.0f}, {new float[]{Float.NaN}, new float[]{Float.NaN}},
                {new Object[]{new long[]{2}, List.of(-0.0)}, new Object[]{new long[]{2}, List.of(0.0)}}, {first, second}};
        // Arrays never equal lists, 1.0 never equals 1.0f, null never equals 0, and arrays
        // differing in content or length differ.
        Object[][] unequal = {{new int[]{1}, List.of(1)}, {1.0, 1.0f}, {first, Map.of(1, 2)}, {null, 0},
                {List.of(new byte[]{1}), List.of(new byte[]{2})}, {new Object[]{1}, new Object[]{1, 2}}};
        // The plain and compat variants are held to the same table in two passes.
        List<BiPredicate<Object, Object>> equals = List.of(AppUtils::deepEquals, AppUtils::deepEqualsCompat);
        List<ToIntFunction<Object>> hashes = List.of(AppUtils::deepHashCode, AppUtils::deepHashCodeCompat);
        for (int i = 0; i < 2; i++) {
            for (Object[] pair : equal) {
                assertTrue(equals.get(i).test(pair[0], pair[1]));
                assertEquals(hashes.get(i).applyAsInt(pair[0]), hashes.get(i).applyAsInt(pair[1]));
            }
            for (Object[] pair : unequal) {
                assertFalse(equals.get(i).test(pair[0], pair[1]));
            }
            // An extra key makes the maps unequal; removing it restores the equal pair for the
            // next pass.
            second.put("extra", 1);
            assertFalse(equals.get(i).test(first, second));
            second.remove("extra");
        }
    }

    @Test
    public void versionsNeedMajorMinorPatchWithOptionalSuffix() {
        // A version needs major.minor.patch as numbers and an optional non-empty suffix after '-'.
        // With no suffix, suffix is "" rather than null.
        SemanticVersion v = AppUtils.parseVersion("1.22.3-beta.1");
        assertEquals(List.of(1, 22, 3, "beta.1"), List.of(v.major, v.minor, v.patch, v.suffix));
        assertEquals("", AppUtils.parseVersion("10.0.0").suffix);
        // Two parts, a 'v' prefix, a trailing dash, blank text and null all give null.
        for (String bad : new String[]{"1.2", "v1.2.3", "1.2.3-", " ", null}) {
            assertNull(AppUtils.parseVersion(bad));
        }
    }

    @Test
    public void metaConfigReadsKeysAliasesPolicyAndPluginFlag() {
        // With no meta-data every name and the policy are null, plugin registration defaults to
        // true and content sizing to false.
        FlutterApplicationInfo plain = AppUtils.loadMetaConfig(app);
        assertNull(plain.aotSharedLibraryName);
        assertNull(plain.flutterAssetsDir);
        assertNull(plain.domainNetworkPolicy);
        assertTrue(plain.automaticallyRegisterPlugins);
        assertFalse(AppUtils.isContentSizingEnabled(app));
        Bundle meta = new Bundle();
        // The library-name key fills aotSharedLibraryName.
        meta.putString("io.flutter.library-name", "libalias.so");
        meta.putString("io.flutter.assets-dir", "primary");
        // Both assets-dir keys are set, and assets-dir wins, giving "primary".
        meta.putString("io.flutter.flutter-assets-dir", "alias");
        // A framework XML without domain-config: the policy is read, and holds no domains.
        meta.putInt("io.flutter.network-policy", app.getResources().getIdentifier("audio_assets", "xml", "android"));
        meta.putBoolean("io.flutter.automatically-register-plugins", false);
        meta.putBoolean("io.flutter.embedding.android.EnableContentSizing", true);
        // Replacing the shadow package's meta-data makes the second load see the bundle above.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        FlutterApplicationInfo info = AppUtils.loadMetaConfig(app);
        assertEquals("libalias.so", info.aotSharedLibraryName);
        assertEquals("primary", info.flutterAssetsDir);
        // A policy with no domain-config serialises as an empty JSON array string.
        assertEquals("[]", info.domainNetworkPolicy);
        assertFalse(info.automaticallyRegisterPlugins);
        assertTrue(AppUtils.isContentSizingEnabled(app));
    }

    /**
     * The helper under test takes an XmlResourceParser, so a string-backed pull parser, already
     * positioned at the root tag, is wrapped in a proxy. Calls pass through to the pull parser.
     */
    private static XmlResourceParser parser(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        p.nextTag();
        return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                new Class[]{XmlResourceParser.class}, (proxy, method, args) -> {
                    // getAttributeBooleanValue is not an XmlPullParser method, so it is answered
                    // here: args[1] is the attribute name and args[2] the default returned when
                    // the attribute is absent.
                    if (!method.getName().equals("getAttributeBooleanValue")) {
                        return method.invoke(p, args);
                    }
                    String value = p.getAttributeValue(null, (String) args[1]);
                    return value == null ? args[2] : Boolean.valueOf(value);
                });
    }

    @Test
    public void domainConfigsCollectDomainsInheritingCleartextAndSkippingOtherTags() throws Exception {
        JSONArray domains = new JSONArray();
        // Each domain becomes [name, includeSubdomains, cleartext]. b.com takes its own config's
        // false, c.com inherits the outer true and is trimmed, and trust-anchors is skipped.
        AppUtils.parseDomainConfig(parser("<domain-config cleartextTrafficPermitted='true'>"
                + "<domain includeSubdomains='true'>a.com</domain><trust-anchors><certificates src='system'/></trust-anchors>"
                + "<domain-config cleartextTrafficPermitted='false'><domain>b.com</domain></domain-config>"
                + "<domain-config><domain> c.com </domain></domain-config></domain-config>"), domains, false);
        assertEquals("[[\"a.com\",true,true],[\"b.com\",false,false],[\"c.com\",false,true]]", domains.toString());
        // An element inside domain where text is expected gives IllegalStateException.
        assertThrows(IllegalStateException.class, () -> AppUtils.parseDomainConfig(
                parser("<domain-config><domain><x/></domain></domain-config>"), new JSONArray(), false));
    }

    @Test
    public void fontTempFilesAreNewAndResourcesCopyOverThem() throws Exception {
        // Each call creates a new empty file in the cache directory.
        File first = AppUtils.createFontTempFile(app);
        File second = AppUtils.createFontTempFile(app);
        assertEquals(app.getCacheDir(), first.getParentFile());
        // The last number in the name counts calls, so the first file ends in 0 and the second in
        // 1.
        assertTrue(first.getName().matches("\\.font\\d+-\\d+-0") && first.length() == 0);
        assertEquals(first.getName().replaceAll("0$", "1"), second.getName());
        // Filling the file with 5000 bytes first shows that the copy replaces the old content
        // rather than appending to it or keeping a longer tail.
        Files.write(first.toPath(), new byte[5000]);
        assertTrue(AppUtils.copyResourceToFile(first, app.getResources(), R.mipmap.ic_launcher));
        assertArrayEquals(app.getResources().openRawResource(R.mipmap.ic_launcher).readAllBytes(), Files.readAllBytes(first.toPath()));
        // A directory cannot be written as a file, so the copy reports false.
        assertFalse(AppUtils.copyResourceToFile(app.getCacheDir(), app.getResources(), R.mipmap.ic_launcher));
    }

    @Test
    public void exifFlipsOnlyMirrorOrientations() {
        // Orientations 2 and 7 mirror horizontally and 4 and 5 vertically.
        for (int orientation : new int[]{2, 7, 4, 5}) {
            boolean horizontal = orientation == 2 || orientation == 7;
            Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
            Bitmap flipped = AppUtils.applyExifFlip(bitmap, orientation);
            float[] values = new float[9];
            shadowOf(flipped).getCreatedFromMatrix().getValues(values);
            // On the 4x2 bitmap, a horizontal flip scales x by -1 and shifts by the width, 4; a
            // vertical flip scales y by -1 and shifts by the height, 2. The matrix is read from
            // the shadow of the created bitmap.
            float[] expected = horizontal ? new float[]{-1, 1, 4, 0} : new float[]{1, -1, 0, 2};
            assertArrayEquals(expected, new float[]{values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y],
                    values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]}, 0f);
            // The source bitmap is recycled once a flipped copy exists.
            assertTrue(bitmap.isRecycled());
        }
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Non-mirror orientations return the same bitmap untouched and unrecycled.
        for (int orientation : new int[]{6, 9}) {
            assertSame(bitmap, AppUtils.applyExifFlip(bitmap, orientation));
        }
        assertFalse(bitmap.isRecycled());
    }

    @Test
    public void rangeIndexesCheckBoundsBeforeOrder() {
        // toIndex may equal size, and an empty range with fromIndex equal to toIndex passes.
        AppUtils.checkRangeIndexes(0, 4, 4);
        AppUtils.checkRangeIndexes(2, 2, 4);
        // A toIndex past size or a negative fromIndex is out of bounds.
        assertThrows(IndexOutOfBoundsException.class, () -> AppUtils.checkRangeIndexes(2, 5, 4));
        assertThrows(IndexOutOfBoundsException.class, () -> AppUtils.checkRangeIndexes(-1, 0, 4));
        // When both indexes are in range but reversed, the result is IllegalArgumentException with
        // both values in the message.
        assertEquals("fromIndex: 3 > toIndex: 1",
                assertThrows(IllegalArgumentException.class, () -> AppUtils.checkRangeIndexes(3, 1, 4)).getMessage());
    }

    @Test
    public void closeFailurePropagatesAloneOrIsSuppressedUnderTheCause() {
        // A closeable whose close always throws the same exception.
        IOException failure = new IOException("close");
        Closeable failing = () -> {
            throw failure;
        };
        // With no cause, the close failure itself is thrown.
        assertSame(failure, assertThrows(IOException.class, () -> AppUtils.closeFinally(failing, null)));
        Exception cause = new Exception("cause");
        // With a cause, nothing is thrown and the close failure is attached to the cause as
        // suppressed.
        AppUtils.closeFinally(failing, cause);
        assertArrayEquals(new Throwable[]{failure}, cause.getSuppressed());
        // A null closeable is ignored.
        AppUtils.closeFinally(null, null);
    }

    @Test
    public void bytesEscapeQuotesControlsAndNonPrintablesAsOctal() {
        // Quotes and backslash get a backslash, bytes 7 to 13 use their letter escapes, and
        // printable ASCII from space to '~' stays as is. Everything else becomes three octal
        // digits, read unsigned, so 0xFF gives \377 and 127 gives \177.
        byte[] bytes = {'"', '\'', '\\', 7, 8, 9, 10, 11, 12, 13, 'A', ' ', '~', 0, 31, 127, (byte) 0xFF};
        assertEquals("\\\"\\'\\\\\\a\\b\\t\\n\\v\\f\\rA ~\\000\\037\\177\\377", AppUtils.escapeBytes(ByteString.copyFrom(bytes)));
    }

    @Test
    public void setsKeepFirstSeenOrderAndLongsWidenOnlyIntegers() {
        // With no items the set is empty, and with one it holds just that item.
        assertTrue(AppUtils.setOf().isEmpty());
        assertEquals(Set.of("a"), AppUtils.setOf("a"));
        // Several items give a LinkedHashSet that drops repeats and keeps first-seen order: b, a,
        // b, c gives b, a, c.
        Set<?> many = AppUtils.setOf("b", "a", "b", "c");
        assertTrue(many instanceof LinkedHashSet);
        assertEquals(List.of("b", "a", "c"), new ArrayList<>(many));
        // Only Integer and Long widen to Long; Short, Double and null give null.
        assertEquals(Long.valueOf(5), AppUtils.toLong(5));
        assertEquals(Long.valueOf(6), AppUtils.toLong(6L));
        assertNull(AppUtils.toLong((short) 7));
        assertNull(AppUtils.toLong(8.0));
        assertNull(AppUtils.toLong(null));
    }

    @Test
    public void delegatesWrapOnceInADispatcherAndAreCached() {
        // The context maps the interceptor key to a dispatcher, so the continuation gets wrapped.
        CoroutineDispatcher dispatcher = new CoroutineDispatcher();
        Map<Object, Object> context = new HashMap<>(Map.of(ContinuationInterceptor.KEY, dispatcher));
        ContinuationImpl impl = new ContinuationImpl(context);
        DispatchedContinuation wrapped = (DispatchedContinuation) AppUtils.getOrCreateDelegate(impl);
        assertSame(dispatcher, wrapped.dispatcher);
        assertSame(impl, wrapped.continuation);
        // The wrapper is cached on the continuation, so clearing the context still returns the
        // same wrapper.
        context.clear();
        assertSame(wrapped, AppUtils.getOrCreateDelegate(impl));
        // With no dispatcher the continuation is its own delegate and is stored in intercepted.
        ContinuationImpl plain = new ContinuationImpl(Map.of());
        assertSame(plain, AppUtils.getOrCreateDelegate(plain));
        assertSame(plain, plain.intercepted);
        // A continuation that is not a ContinuationImpl is returned unchanged.
        Continuation other = Map::of;
        assertSame(other, AppUtils.getOrCreateDelegate(other));
    }

    @Test
    public void coroutineBlocksCompleteSuspendWhileChildrenRunOrRethrowTheCause() {
        // The block receives the receiver first and the coroutine second; a swapped order would
        // yield "swapped".
        ScopeCoroutine coroutine = new ScopeCoroutine();
        ScopeCoroutine receiver = new ScopeCoroutine();
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A plain result is stored as the coroutine's state and returned.
        assertEquals("done", AppUtils.runCoroutineBlock(coroutine, receiver,
                (r, c) -> r == receiver && c == coroutine ? "done" : "swapped"));
        assertEquals("done", coroutine.state);
        coroutine.state = null;
        // COROUTINE_SUSPENDED is passed back and leaves the state untouched.
        assertSame(suspended, AppUtils.runCoroutineBlock(coroutine, receiver, (r, c) -> suspended));
        assertNull(coroutine.state);
        IOException failure = new IOException("block");
        // With no active children, an exception from the block is rethrown as is.
        assertSame(failure, assertThrows(IOException.class,
                () -> AppUtils.runCoroutineBlock(coroutine, receiver, (r, c) -> sneaky(failure))));
        // Once a child is active, the call reports suspended even for a plain result.
        coroutine.activeChildren = 1;
        assertSame(suspended, AppUtils.runCoroutineBlock(coroutine, receiver, (r, c) -> "later"));
        // With an active child, an exception from the block is recorded as CompletedExceptionally
        // with the original cause rather than thrown.
        assertSame(suspended, AppUtils.runCoroutineBlock(coroutine, receiver, (r, c) -> sneaky(failure)));
        assertSame(failure, ((CompletedExceptionally) coroutine.state).cause);
    }

    @Test
    public void reflectionChecksTreatMissingClassesAndMethodsAsFalse() {
        // The check's own boolean result is returned.
        assertTrue(AppUtils.checkReflectionAccess("m", () -> true));
        assertFalse(AppUtils.checkReflectionAccess("m", () -> false));
        // A missing class or method counts as no access.
        assertFalse(AppUtils.checkReflectionAccess("m", () -> sneaky(new ClassNotFoundException())));
        assertFalse(AppUtils.checkReflectionAccess("m", () -> sneaky(new NoSuchMethodException())));
        IllegalAccessException other = new IllegalAccessException();
        // Any other exception propagates as the same instance.
        assertSame(other, assertThrows(IllegalAccessException.class,
                () -> AppUtils.checkReflectionAccess("m", () -> sneaky(other))));
    }

    @Test
    public void urisMapWholeContentReadOnlyAndUnreadableOnesToNull() throws IOException {
        // A file URI maps the whole file: capacity equals its length, and the buffer is read-only.
        File file = new File(app.getCacheDir(), "content.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        MappedByteBuffer buffer = AppUtils.mapUriToBuffer(app, Uri.fromFile(file));
        assertTrue(buffer.isReadOnly() && buffer.capacity() == 3 && buffer.get(2) == 3);
        // A URI that cannot be opened gives null instead of throwing.
        assertNull(AppUtils.mapUriToBuffer(app, Uri.fromFile(new File(app.getCacheDir(), "missing.bin"))));
    }

    @Test
    public void iconsComeOnlyFromIconParcelables() {
        // The bundle holds one Icon and one non-Icon parcelable.
        Icon icon = Icon.createWithBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Bundle bundle = new Bundle();
        bundle.putParcelable("icon", icon);
        bundle.putParcelable("rect", new Rect());
        assertSame(icon, AppUtils.getIconFromBundle("icon", bundle));
        // A parcelable of another type gives null, as does a missing key.
        assertNull(AppUtils.getIconFromBundle("rect", bundle));
        assertNull(AppUtils.getIconFromBundle("none", bundle));
    }

    @Test
    public void orientationHelpersExistForBothAxesOnly() {
        // Orientation values 0 and 1 each build an AxisOrientationHelper, and any other value
        // throws.
        a_2 layoutManager = new a_2();
        assertTrue(AppUtils.createOrientationHelper(layoutManager, 0) instanceof AxisOrientationHelper);
        assertTrue(AppUtils.createOrientationHelper(layoutManager, 1) instanceof AxisOrientationHelper);
        assertThrows(IllegalArgumentException.class, () -> AppUtils.createOrientationHelper(layoutManager, 2));
    }
}
