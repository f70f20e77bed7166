/*
 * Collects unrelated static helpers: reading manifest meta-data into a FlutterApplicationInfo,
 * turning overlay JSON into PvpDetail and OverlaySpawn objects, deep structural equality and
 * hashing, coroutine and exception plumbing, and file, stream and bitmap utilities. Calls run in
 * one direction. loadMetaConfig feeds the network-policy XML to parseDomainConfig, parsePvpEntries
 * classifies text with parseLeague, and parseEventEntry uses getGruntTypeName and setOf.
 * deepEquals, deepHashCode and their Compat twins recurse into themselves and into the float and
 * double comparers. No static mutable state is kept, and helpers that must rethrow checked
 * exceptions go through sneakyThrow. The class is abstract and mixes these static helpers with
 * abstract and concrete instance methods.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;

import androidx.datastore.preferences.protobuf.ByteString;
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

import app.overlay.OverlaySpawn;
import app.overlay.PvpDetail;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;

import compat.IconBundleCompat;

import coroutinecontext.Continuation;
import coroutinecontext.ContinuationInterceptor;

import coroutineimpl.ContinuationImpl;

import coroutineinternal.DispatchedContinuation;
import coroutineinternal.ScopeCoroutine;

import coroutines.CompletedExceptionally;
import coroutines.CoroutineDispatcher;
import coroutines.JobSupport;

import engine.FlutterEngine;
import engine.MetadataKey;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

import future.Listener;
import future.ResolvableFuture;
import future.Waiter;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layout.AxisOrientationHelper;

import loader.FlutterApplicationInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import platform.PlatformVersion;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import strings.GroupValues;
import kotlin.text.StringsKt;

import suppression.SuppressedCompat;

import tasks.MainThreadTask;

import text.MatcherMatchResult;

import kotlin.jvm.internal.TypeIntrinsics;

import version.SemanticVersion;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public abstract class AppUtils {

    /**
     * On API 34 and above the lookup is handed to IconBundleCompat. Below that the parcelable is
     * read untyped and returned only when it is an Icon, so a missing key or a value of another
     * type gives null.
     */
    public static Object getIconFromBundle(String iconKey, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 34) {
            return IconBundleCompat.getIcon(iconKey, bundle);
        }
        Parcelable parcelable = bundle.getParcelable(iconKey);
        if (Icon.class.isInstance(parcelable)) {
            return parcelable;
        }
        return null;
    }

    public void setUpdatesEnabled(boolean enabled) {
    }

    public AppUtils() {
    }

    public AppUtils(android.support.v4.media.session.a_2 layoutManager) {
        // The temporary rect is created but not kept.
        new Rect();
    }

    /**
     * Tries up to 100 names of the form ".font<pid>-<tid>-<i>" in the cache directory, for example
     * ".font1234-1240-0", then "-1", and so on. It returns the first file that createNewFile
     * actually created; createNewFile succeeds only when the file did not exist, so a name already
     * taken is skipped. Returns null when there is no cache directory, when all 100 names exist,
     * or when every attempt throws IOException; those exceptions are skipped silently.
     */
    public static File createFontTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
                continue;
            }
        }
        return null;
    }

    /**
     * Returns the continuation through which a coroutine should be resumed. A continuation that is
     * not a ContinuationImpl is returned unchanged. For a ContinuationImpl the answer is cached in
     * its intercepted field, so only the first call reads the context. Later calls return the
     * cached object, keeping one wrapper per continuation.
     */
    public static Continuation getOrCreateDelegate(Continuation continuation) {
        ContinuationImpl impl;
        // The bare getClass call throws NullPointerException for a null argument before any other
        // work is done; the same idiom appears in several methods below.
        continuation.getClass();
        if (continuation instanceof ContinuationImpl) {
            impl = (ContinuationImpl) continuation;
        } else {
            impl = null;
        }
        if (impl == null) {
            return continuation;
        }
        continuation = impl.intercepted;
        if (continuation == null) {
            // The element under ContinuationInterceptor.KEY is cast to CoroutineDispatcher, so an
            // interceptor of another type throws ClassCastException here. With no interceptor, the
            // impl itself is cached and returned.
            CoroutineDispatcher dispatcher = (CoroutineDispatcher) impl.getContext().get(ContinuationInterceptor.KEY);
            if (dispatcher != null) {
                continuation = new DispatchedContinuation(dispatcher, impl);
            } else {
                continuation = impl;
            }
            impl.intercepted = continuation;
            return continuation;
        }
        return continuation;
    }

    /**
     * Reads the boolean manifest meta-data flag "io.flutter.embedding.android.EnableContentSizing"
     * for the application's own package. If the package cannot be found, the error is logged and
     * handled like absent meta-data. That case, a null bundle and a missing key all give false.
     */
    public static boolean isContentSizingEnabled(Context context) {
        Context applicationContext = context.getApplicationContext();
        Bundle bundle = null;
        try {
            bundle = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentSizingFlag", "Could not get metadata", e);
        }
        if (bundle != null) {
            return bundle.getBoolean("io.flutter.embedding.android.EnableContentSizing", false);
        }
        return false;
    }

    /**
     * Joins label and code with a space and lowercases them with Locale.ROOT, so the league may
     * appear in either argument. Word boundaries stop matches inside longer words: "Great League"
     * gives "GL", but "global" matches nothing. The checks run in the order LL, GL, UL, so text
     * naming several leagues returns the first in that order; for example, "ultra little" gives
     * "LL". Returns null when nothing matches.
     */
    public static String parseLeague(String label, String code) {
        String joined = (label + " " + code).toLowerCase(Locale.ROOT);
        joined.getClass();
        if (Pattern.compile("\\b(ll|little)\\b").matcher(joined).find()) {
            return "LL";
        }
        if (Pattern.compile("\\b(gl|great)\\b").matcher(joined).find()) {
            return "GL";
        }
        if (Pattern.compile("\\b(ul|ultra)\\b").matcher(joined).find()) {
            return "UL";
        }
        return null;
    }

    /**
     * Returns an immutable one-element list; Collections.singletonList accepts a null element, so
     * null is allowed here.
     */
    public static List toSingletonList(Object element) {
        List singletonList = Collections.singletonList(element);
        singletonList.getClass();
        return singletonList;
    }

    public abstract void onStateChanged(boolean state);

    /**
     * Collects the app's manifest meta-data into the loader's configuration. A missing package is
     * fatal here and is rethrown unchecked. Without PackageManager.GET_META_DATA, metaData would
     * be null.
     */
    public static FlutterApplicationInfo loadMetaConfig(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // The library name is read from the primary key and falls back to the alias key only when
        // the primary key is absent. A null metaData bundle leaves libraryName null.
        Bundle metaData = applicationInfo.metaData;
        String libraryNameKey = MetadataKey.LIBRARY_NAME.key;
        String libraryNameAliasKey = MetadataKey.LIBRARY_NAME_ALIAS.key;
        // networkPolicy stays null unless the meta-data gives a positive policy resource id and
        // the whole XML parses without IOException or XmlPullParserException. A failure part-way
        // drops the entire policy, not just the bad entry. An IllegalStateException from
        // parseDomainConfig is not caught here and escapes loadMetaConfig.
        String networkPolicy = null;
        String libraryName;
        if (metaData == null) {
            libraryName = null;
        } else {
            String value = metaData.getString(libraryNameKey, null);
            libraryName = value == null ? metaData.getString(libraryNameAliasKey) : value;
        }
        // These keys are read, but their values are not used.
        Bundle bundle = applicationInfo.metaData;
        if (bundle != null) {
            bundle.getString(MetadataKey.SNAPSHOT_DATA.key, null);
        }
        bundle = applicationInfo.metaData;
        if (bundle != null) {
            bundle.getString(MetadataKey.ISOLATE_DATA.key, null);
        }
        bundle = applicationInfo.metaData;
        String assetsDirKey = MetadataKey.ASSETS_DIR.key;
        String assetsDirAliasKey = MetadataKey.ASSETS_DIR_ALIAS.key;
        String assetsDir;
        if (bundle == null) {
            assetsDir = null;
        } else {
            // Same primary-then-alias lookup as the library name, so an app may set either assets
            // key.
            String value = bundle.getString(assetsDirKey, null);
            assetsDir = value == null ? bundle.getString(assetsDirAliasKey) : value;
        }
        bundle = applicationInfo.metaData;
        // Starts as true, and only an explicit false under
        // "io.flutter.automatically-register-plugins" turns it off; absent meta-data or an absent
        // key keeps true.
        boolean registerPlugins = true;
        if (bundle != null) {
            // getInt returns 0 when the key is absent, and any value of 0 or below skips policy
            // parsing entirely.
            int policyResId = bundle.getInt("io.flutter.network-policy", 0);
            if (policyResId > 0) {
                JSONArray domains = new JSONArray();
                try {
                    XmlResourceParser xml = context.getResources().getXml(policyResId);
                    // The first next() moves the parser off START_DOCUMENT, so the loop begins at
                    // the first real event.
                    xml.next();
                    // Only domain-config start tags met at this level start a parse; nested ones
                    // are handled inside parseDomainConfig.
                    for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                        if (eventType == XmlPullParser.START_TAG && xml.getName().equals("domain-config")) {
                            parseDomainConfig(xml, domains, false);
                        }
                    }
                    // The result is a JSON array of triples. For example, a single domain-config
                    // without a cleartext attribute holding <domain
                    // includeSubdomains="true">example.com</domain> gives
                    // [["example.com",true,false]], because the top-level call passes false as the
                    // inherited cleartext value.
                    networkPolicy = domains.toString();
                } catch (IOException | XmlPullParserException ignored) {
                }
            }
        }
        // nativeLibraryDir comes from ApplicationInfo itself, not from meta-data, so it is set
        // even when metaData is null.
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        Bundle pluginBundle = applicationInfo.metaData;
        if (pluginBundle != null) {
            registerPlugins = pluginBundle.getBoolean("io.flutter.automatically-register-plugins", true);
        }
        return new FlutterApplicationInfo(libraryName, assetsDir, networkPolicy, nativeLibraryDir, registerPlugins);
    }

    /**
     * Attaches suppressed to target, but skips the case where both are the same object, because
     * Throwable.addSuppressed rejects self-suppression with IllegalArgumentException. When
     * PlatformVersion.sdkInt is known and below 19, the call goes through the reflected
     * SuppressedCompat.addSuppressed method instead. If that method is null, the call is skipped.
     * A reflection failure is rethrown unchecked. When sdkInt is null, the direct call is used.
     */
    public static void addSuppressedException(Throwable target, Throwable suppressed) {
        target.getClass();
        suppressed.getClass();
        if (target != suppressed) {
            Integer sdkInt = PlatformVersion.sdkInt;
            if (sdkInt != null && sdkInt.intValue() < 19) {
                Method method = SuppressedCompat.addSuppressed;
                if (method != null) {
                    try {
                        method.invoke(target, suppressed);
                    } catch (ReflectiveOperationException e) {
                        throw sneakyThrow(e);
                    }
                    return;
                }
                return;
            }
            target.addSuppressed(suppressed);
        }
    }

    /**
     * Opens the uri read-only through the content resolver and maps its whole current length into
     * memory. Try-with-resources closes both the descriptor and the stream before returning. Per
     * FileChannel.map, the mapping stays usable after its channel is closed. Returns null when the
     * provider gives no descriptor or any IOException occurs, including FileNotFoundException.
     * Unchecked exceptions such as SecurityException propagate.
     */
    public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The whole text must be "major.minor.patch" with an optional "-suffix", because matches is
     * used rather than find. For example, "1.2.3-beta" gives (1, 2, 3, "beta") and "1.2.3" gives
     * an empty suffix. "1.2", "v1.2.3", null and blank text give null. A digit run too large for
     * an int makes Integer.parseInt throw NumberFormatException.
     */
    public static SemanticVersion parseVersion(String text) {
        String part;
        if (text != null && !StringsKt.isBlank(text)) {
            Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(text);
            if (!matcher.matches()) {
                return null;
            }
            part = matcher.group(1);
            if (part != null) {
                int major = Integer.parseInt(part);
                String group = matcher.group(2);
                if (group == null) {
                    return null;
                }
                int minor = Integer.parseInt(group);
                part = matcher.group(3);
                if (part == null) {
                    return null;
                }
                int patch = Integer.parseInt(part);
                part = matcher.group(4);
                if (part == null) {
                    part = "";
                }
                return new SemanticVersion(major, minor, patch, part);
            }
        }
        return null;
    }

    /**
     * Collects every <domain> under this <domain-config> into domains as a [domain,
     * includeSubdomains, cleartextPermitted] triple. It returns at the first END_TAG seen at this
     * level.
     */
    public static void parseDomainConfig(XmlResourceParser parser, JSONArray domains, boolean cleartextPermitted)
            throws IOException, XmlPullParserException {
        // This config's own cleartextTrafficPermitted attribute wins. When it is absent, the value
        // passed in by the enclosing config is used, and that resolved value is handed on to
        // nested configs. For example, an outer config with "true" and an inner config with no
        // attribute give the inner domains true.
        boolean attributeBooleanValue = parser.getAttributeBooleanValue(null, "cleartextTrafficPermitted", cleartextPermitted);
        while (true) {
            // Text, comments and other non-tag events between children are skipped. The first
            // END_TAG reached here closes this domain-config, because nested configs, domains and
            // skipped tags consume their own end tags.
            int next = parser.next();
            if (next != XmlPullParser.START_TAG) {
                if (next != XmlPullParser.END_TAG) {
                    continue;
                } else {
                    return;
                }
            }
            if (!parser.getName().equals("domain")) {
                if (parser.getName().equals("domain-config")) {
                    // Recurses with this config's resolved cleartext value, so nesting can go to
                    // any depth, with each level inheriting from its parent.
                    parseDomainConfig(parser, domains, attributeBooleanValue);
                } else {
                    // Skip an unknown tag up to its end tag.
                    String name = parser.getName();
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG || parser.getName() != name; eventType = parser.next()) {
                    }
                }
            } else {
                // includeSubdomains defaults to false when the attribute is missing.
                boolean includeSubdomains = parser.getAttributeBooleanValue(null, "includeSubdomains", false);
                // The domain name must be the text event that directly follows the start tag, and
                // the end tag must come directly after that text. Otherwise IllegalStateException is
                // thrown and the rest of this config is not read.
                parser.next();
                if (parser.getEventType() != XmlPullParser.TEXT) {
                    throw new IllegalStateException("Expected text");
                }
                // The text is trimmed, so whitespace or line breaks around the domain name in the
                // XML are not stored.
                String domain = parser.getText().trim();
                JSONArray entry = new JSONArray();
                entry.put(domain);
                entry.put(includeSubdomains);
                entry.put(attributeBooleanValue);
                domains.put(entry);
                parser.next();
                if (parser.getEventType() != XmlPullParser.END_TAG) {
                    throw new IllegalStateException("Expected end of domain tag");
                }
            }
        }
    }

    /**
     * Widens an Integer to Long and passes a Long through. Every other type, including Short,
     * Double and null, gives null rather than a conversion.
     */
    public static Long toLong(Object value) {
        if (value instanceof Integer) {
            return Long.valueOf((long) ((Integer) value).intValue());
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        return null;
    }

    /**
     * Reads PvP league data in one of two shapes. If "pvpDetails" is an array, each object becomes
     * a PvpDetail only when parseLeague recognises its label and code. eligible defaults to true,
     * and rank is kept only when it parses to a positive int. Duplicates are kept in this shape.
     * If "pvpDetails" is absent or not an array, a free "pvp" text and a "leagues" string array
     * are used instead. Those results are deduplicated by the PvpDetail code field, keeping the
     * first.
     */
    public static ArrayList parsePvpEntries(JSONObject json) {
        JSONArray pvpDetails = json.optJSONArray("pvpDetails");
        if (pvpDetails != null) {
            IntRange range = RangesKt.until(0, pvpDetails.length());
            ArrayList entries = new ArrayList();
            IntIterator rangeIterator = range.iterator();
            while (rangeIterator.hasNext()) {
                JSONObject detail = pvpDetails.optJSONObject(rangeIterator.nextInt());
                PvpDetail entry;
                String league;
                if (detail != null && (league = parseLeague(android.support.v4.media.session.a_2.stringOrEmpty(detail.opt("label")),
                        android.support.v4.media.session.a_2.stringOrEmpty(detail.opt("code")))) != null) {
                    boolean eligible = detail.optBoolean("eligible", true);
                    Integer rank = StringsKt.toIntOrNull(android.support.v4.media.session.a_2.stringOrEmpty(detail.opt("rank")));
                    // A rank of 0, a negative rank or a non-numeric rank becomes null, so "0" and
                    // "abc" are both treated as no rank.
                    Integer positiveRank = rank != null && rank.intValue() > 0 ? rank : null;
                    String target = android.support.v4.media.session.a_2.stringOrEmpty(detail.opt("target"));
                    List notes = android.support.v4.media.session.a_2.stringList(detail.optJSONArray("notes"));
                    entry = new PvpDetail(league, eligible, positiveRank, target, notes);
                } else {
                    entry = null;
                }
                if (entry != null) {
                    entries.add(entry);
                }
            }
            return entries;
        }
        // Fallback shape. Each league name is classified together with the whole pvp text. Because
        // parseLeague checks LL before GL before UL, text naming several leagues can give the same
        // league for every entry; for example, text "little cup" with leagues ["great", "ultra"]
        // gives LL twice, and deduplication then leaves one entry.
        String text = android.support.v4.media.session.a_2.stringOrEmpty(json.opt("pvp"));
        Iterable leagues = android.support.v4.media.session.a_2.stringList(json.optJSONArray("leagues"));
        ArrayList detailsList = new ArrayList();
        for (String leagueName : (Iterable<String>) leagues) {
            String league = parseLeague(text, leagueName);
            PvpDetail entry;
            if (league == null) {
                entry = null;
            } else {
                // Rank written as "R12" or "#12" in the pvp text.
                Pattern pattern = Pattern.compile("(?:R|#)\\s*(\\d+)", 66);
                Matcher matcher = pattern.matcher(text);
                MatcherMatchResult match;
                if (!matcher.find(0)) {
                    match = null;
                } else {
                    match = new MatcherMatchResult(matcher, text);
                }
                Integer rankNumber;
                if (match != null) {
                    // groupValues is built lazily on first use and cached on the match object.
                    // Group 1 is the digit run, and the size check guards against a group list
                    // shorter than two. toIntOrNull gives null for digit runs too long for an int.
                    if ((GroupValues) match.groupValues == null) {
                        match.groupValues = new GroupValues(match);
                    }
                    GroupValues groups = (GroupValues) match.groupValues;
                    String rankText = (String) (1 < groups.size() ? groups.get(1) : null);
                    if (rankText != null) {
                        rankNumber = StringsKt.toIntOrNull(rankText);
                    } else {
                        rankNumber = null;
                    }
                } else {
                    rankNumber = null;
                }
                // Entries built from the fallback shape are eligible, with an empty target and no
                // notes.
                entry = new PvpDetail(league, true, rankNumber, "", EmptyList.INSTANCE);
            }
            if (entry != null) {
                detailsList.add(entry);
            }
        }
        // First-wins deduplication that preserves the original order: HashSet.add returns false
        // for a code already seen, so later duplicates are dropped.
        HashSet seenCodes = new HashSet();
        ArrayList result = new ArrayList();
        int size = detailsList.size();
        for (int i = 0; i < size; i++) {
            Object detail = detailsList.get(i);
            if (seenCodes.add(((PvpDetail) detail).code)) {
                result.add(detail);
            }
        }
        return result;
    }

    /**
     * Finds GeneratedPluginRegistrant.registerWith(FlutterEngine) by reflection and invokes it as
     * a static method. Any Exception, including a missing method or one thrown inside
     * registration, is logged under "GeneratedPluginsRegister" and swallowed, so a failed
     * registration does not stop the caller.
     */
    public static void registerPlugins(FlutterEngine engine) {
        String tag = "GeneratedPluginsRegister";
        try {
            GeneratedPluginRegistrant.class.getDeclaredMethod("registerWith", new Class[]{FlutterEngine.class}).invoke(null, new Object[]{engine});
        } catch (Exception e) {
            Log.e(tag, "Tried to automatically register plugins with FlutterEngine (" + engine + ") but could not find or invoke the GeneratedPluginRegistrant.");
            Log.e(tag, "Received exception while registering", e);
        }
    }

    /**
     * Maps the integer "grunt_type" to a display name, with most names shared by two consecutive
     * values; for example, 18 and 19 both give "Fire". A missing key reads as 0 through optInt,
     * which sends the lookup to "extra_type": 7 gives "Gimmighoul", 8 gives "Kecleon", 9 gives
     * "Showcase", and any other value gives "Rocket". Unlisted grunt types such as 1 or 40 also
     * give "Rocket".
     */
    public static String getGruntTypeName(JSONObject json) {
        switch (json.optInt("grunt_type")) {
            case 4:
            case 5:
                return "Grunt";
            case 6:
            case 7:
                return "Bug";
            case 8:
            case 9:
            case 10:
            case 11:
                return "Dark";
            case 12:
            case 13:
                return "Dragon";
            case 14:
            case 15:
                return "Fairy";
            case 16:
            case 17:
                return "Fighting";
            case 18:
            case 19:
                return "Fire";
            case 20:
            case 21:
                return "Flying";
            case 22:
            case 23:
                return "Grass";
            case 24:
            case 25:
                return "Ground";
            case 26:
            case 27:
                return "Ice";
            case 28:
            case 29:
                return "Steel";
            case 30:
            case 31:
                return "Normal";
            case 32:
            case 33:
                return "Poison";
            case 34:
            case 35:
                return "Psychic";
            case 36:
            case 37:
                return "Rock";
            case 38:
            case 39:
                return "Water";
            case 41:
                return "Cliff";
            case 42:
                return "Arlo";
            case 43:
                return "Sierra";
            case 44:
                return "Giovanni";
            case 45:
            case 46:
                return "Decoy";
            case 47:
            case 48:
                return "Ghost";
            case 49:
            case 50:
                return "Electric";
            case 0:
                int extraType = json.optInt("extra_type");
                if (extraType != 7) {
                    if (extraType != 8) {
                        if (extraType == 9) {
                            return "Showcase";
                        }
                        return "Rocket";
                    }
                    return "Kecleon";
                }
                return "Gimmighoul";
            default:
                return "Rocket";
        }
    }

    /**
     * Zero elements give the shared EmptySet.INSTANCE and one element gives an immutable
     * singleton. Two or more give a LinkedHashSet presized by MapsKt.mapCapacity, which keeps
     * first-occurrence order and drops duplicates. Callers should not add to the result, since the
     * first two cases cannot be changed.
     */
    public static Set setOf(Object... elements) {
        int length = elements.length;
        if (length != 0) {
            if (length != 1) {
                LinkedHashSet set = new LinkedHashSet(MapsKt.mapCapacity(elements.length));
                for (Object element : elements) {
                    set.add(element);
                }
                return set;
            }
            Set singleton = Collections.singleton(elements[0]);
            singleton.getClass();
            return singleton;
        }
        return EmptySet.INSTANCE;
    }

    /**
     * Runs block with receiver and with coroutine as the completion continuation. A throw is
     * turned into CompletedExceptionally instead of propagating. If the block suspended,
     * COROUTINE_SUSPENDED is returned as is. Otherwise the result is offered once through
     * makeCompletingOnce, and the caller sees suspension if the coroutine must still wait for
     * children. An exceptional final state has its cause rethrown. Any other state is unboxed and
     * returned.
     */
    public static final Object runCoroutineBlock(ScopeCoroutine coroutine, ScopeCoroutine receiver, Function2 block) {
        Object result;
        try {
            // Checks that block is a two-argument function before invoking it. A mismatch throws
            // inside the try, so it ends as CompletedExceptionally rather than escaping directly.
            TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
            result = block.invoke(receiver, coroutine);
        } catch (Throwable th) {
            result = new CompletedExceptionally(th, false);
        }
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        if (result != suspended) {
            Object state = coroutine.makeCompletingOnce(result);
            if (state == JobSupport.COMPLETING_WAITING_CHILDREN) {
                return suspended;
            }
            if (state instanceof CompletedExceptionally) {
                throw sneakyThrow(((CompletedExceptionally) state).cause);
            }
            return JobSupport.unboxState(state);
        }
        return suspended;
    }

    /**
     * Runs the check and returns its boolean; a false result is logged under "ReflectionGuard"
     * with the given message. ClassNotFoundException and NoSuchMethodException from the check are
     * logged with a prefix and count as false. Any other Exception is rethrown unchanged,
     * including the NullPointerException raised when the check returns a null Boolean.
     */
    public static final boolean checkReflectionAccess(String message, Function0 check) {
        boolean booleanValue;
        try {
            booleanValue = ((Boolean) check.invoke()).booleanValue();
            if (!booleanValue) {
                Log.e("ReflectionGuard", message);
            }
            return booleanValue;
        } catch (Exception e) {
            // The check may throw these reflection exceptions without declaring them.
            if (e instanceof ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: ".concat(message));
                return false;
            }
            if (e instanceof NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: ".concat(message));
                return false;
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Converts Java values to forms org.json accepts. null becomes JSONObject.NULL. JSONArray,
     * JSONObject, boxed primitives and Strings pass through. Collections and arrays, including
     * primitive arrays through reflection, become a JSONArray of recursively converted elements.
     * Maps become a JSONObject with keys cast to String. Other java.* objects become their
     * toString(). Anything else, or an exception during conversion such as a non-String map key,
     * gives null. For example, a list [1, null, new int[]{2}] gives [1, null, [2]].
     */
    public static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (!(value instanceof JSONArray)) {
            if (value instanceof JSONObject) {
                return value;
            }
            if (value.equals(JSONObject.NULL)) {
                return value;
            }
            try {
                if (value instanceof Collection) {
                    JSONArray array = new JSONArray();
                    for (Object item : (Collection) value) {
                        array.put(toJsonValue(item));
                    }
                    return array;
                }
                if (value.getClass().isArray()) {
                    JSONArray array = new JSONArray();
                    int length = Array.getLength(value);
                    for (int i = 0; i < length; i++) {
                        array.put(toJsonValue(Array.get(value, i)));
                    }
                    return array;
                }
                if (value instanceof Map) {
                    JSONObject object = new JSONObject();
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                        object.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                    }
                    return object;
                }
                if (value instanceof Boolean || value instanceof Byte || value instanceof Character || value instanceof Double
                        || value instanceof Float || value instanceof Integer || value instanceof Long || value instanceof Short) {
                    return value;
                }
                if (value instanceof String) {
                    return value;
                }
                if (value.getClass().getPackage().getName().startsWith("java.")) {
                    return value.toString();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
        return value;
    }

    /**
     * Applies only the mirroring part of an EXIF orientation, around the bitmap centre: 2 and 7
     * flip horizontally, and 4 and 5 flip vertically. 1, 3, 6 and 8 return the bitmap untouched,
     * and no rotation is done here. Unknown values are logged and the bitmap is returned as is. A
     * null bitmap gives null.
     */
    public static Bitmap applyExifFlip(Bitmap bitmap, int orientation) {
        if (bitmap != null) {
            switch (orientation) {
                case 1:
                case 3:
                case 6:
                case 8:
                    break;
                case 2:
                case 4:
                case 5:
                case 7: {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    if (orientation == 2 || orientation == 7) {
                        matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f);
                    } else {
                        matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f);
                    }
                    Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    // When createBitmap returns a new object, the input is recycled, so after a
                    // flip the caller must use only the returned bitmap.
                    if (flipped != bitmap) {
                        bitmap.recycle();
                    }
                    return flipped;
                }
                default:
                    Log.e("ImageUtils", "Unknown EXIF orientation: " + orientation);
                    return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Validates a fromIndex-to-toIndex range against size. Out-of-bounds ends are checked first
     * and throw IndexOutOfBoundsException; reversed ends then throw IllegalArgumentException. For
     * example, (3, 2, 5) is reversed and throws IllegalArgumentException, while (3, 2, 1) throws
     * IndexOutOfBoundsException because 2 > 1. Equal ends form an empty range and pass.
     */
    public static void checkRangeIndexes(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex <= toIndex) {
            return;
        }
        throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
    }

    /**
     * Closes a resource after a block has run. With no earlier failure, an IOException from close
     * is rethrown unchecked, and unchecked exceptions propagate normally. With an earlier failure,
     * anything thrown by close is attached to cause as suppressed, so the original failure stays
     * the one reported. A null closeable does nothing.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable != null) {
            if (cause == null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeException) {
                addSuppressedException(cause, closeException);
            }
        }
    }

    /**
     * The identity check returns 0 for two nulls or the same object. Otherwise first.compareTo
     * decides, so a null first argument throws NullPointerException.
     */
    public static int compareValues(Comparable first, Comparable second) {
        if (first == second) {
            return 0;
        }
        return first.compareTo(second);
    }

    /**
     * Opening happens before the try, so an invalid id throws Resources.NotFoundException without
     * reaching the copy. The stream is closed whatever the copy does, and errors from close are
     * ignored.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int resId) {
        InputStream openRawResource = resources.openRawResource(resId);
        try {
            return copyStreamToFile(file, openRawResource);
        } finally {
            if (openRawResource != null) {
                try {
                    openRawResource.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Truncates and overwrites the file in 1 KiB chunks until read returns -1. StrictMode disk
     * writes are permitted for the duration, and the previous thread policy is restored in
     * finally, even on failure. An IOException is logged and gives false, possibly leaving a
     * partly written file. The input stream is not closed here, so closing it stays with the
     * caller.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * Orientations 0 and 1 both give an AxisOrientationHelper. Any other value throws
     * IllegalArgumentException.
     */
    public static AppUtils createOrientationHelper(android.support.v4.media.session.a_2 layoutManager, int orientation) {
        // Both accepted values build the same helper type from the same layout manager; the
        // orientation value itself is not passed on.
        if (orientation != 0) {
            if (orientation == 1) {
                return new AxisOrientationHelper(layoutManager);
            }
            throw new IllegalArgumentException("invalid orientation");
        }
        return new AxisOrientationHelper(layoutManager);
    }

    /**
     * Structural equality. Identical references are equal, and a single null is unequal. byte, int
     * and long arrays compare with Arrays.equals. double and float arrays and boxed Double and
     * Float use doubleEquals and floatEquals, so 0.0 equals -0.0 and NaN equals NaN. Object arrays
     * and Lists compare element by element, recursively. Anything else, including mixed pairs such
     * as int[] against List, falls to equals.
     */
    public static boolean deepEquals(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if ((first instanceof byte[]) && (second instanceof byte[])) {
            return Arrays.equals((byte[]) first, (byte[]) second);
        }
        if ((first instanceof int[]) && (second instanceof int[])) {
            return Arrays.equals((int[]) first, (int[]) second);
        }
        if ((first instanceof long[]) && (second instanceof long[])) {
            return Arrays.equals((long[]) first, (long[]) second);
        }
        if ((first instanceof double[]) && (second instanceof double[])) {
            double[] firstArray = (double[]) first;
            double[] secondArray = (double[]) second;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            int length = firstArray.length;
            for (int i = 0; i < length; i++) {
                if (!doubleEquals(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof float[]) && (second instanceof float[])) {
            float[] firstArray = (float[]) first;
            float[] secondArray = (float[]) second;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            int length = firstArray.length;
            for (int i = 0; i < length; i++) {
                if (!floatEquals(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof Object[]) && (second instanceof Object[])) {
            Object[] firstArray = (Object[]) first;
            Object[] secondArray = (Object[]) second;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            int length = firstArray.length;
            for (int i = 0; i < length; i++) {
                if (!deepEquals(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof List) && (second instanceof List)) {
            List firstList = (List) first;
            List secondList = (List) second;
            if (firstList.size() != secondList.size()) {
                return false;
            }
            Iterator firstIterator = firstList.iterator();
            Iterator secondIterator = secondList.iterator();
            // Both sizes are already equal, so the two iterators run out together and no trailing
            // element is left unchecked.
            while (firstIterator.hasNext() && secondIterator.hasNext()) {
                if (!deepEquals(firstIterator.next(), secondIterator.next())) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof Map) && (second instanceof Map)) {
            Map firstMap = (Map) first;
            Map secondMap = (Map) second;
            if (firstMap.size() != secondMap.size()) {
                return false;
            }
            // Each entry of the first map is matched by a linear scan of the second map for a key
            // that is deepEquals, so array keys compare by content; for example, {[1,2]→"a"}
            // equals a map whose key is a separate [1,2] array. The cost grows with the product of
            // the two sizes.
            for (Map.Entry entry : (Set<Map.Entry>) firstMap.entrySet()) {
                Object key = entry.getKey();
                Iterator otherIterator = secondMap.entrySet().iterator();
                Map.Entry otherEntry;
                do {
                    if (!otherIterator.hasNext()) {
                        return false;
                    }
                    otherEntry = (Map.Entry) otherIterator.next();
                } while (!deepEquals(key, otherEntry.getKey()));
                if (!deepEquals(entry.getValue(), otherEntry.getValue())) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof Double) && (second instanceof Double)) {
            return doubleEquals(((Number) first).doubleValue(), ((Number) second).doubleValue());
        } else {
            return ((first instanceof Float) && (second instanceof Float)) ? floatEquals(((Number) first).floatValue(), ((Number) second).floatValue()) : first.equals(second);
        }
    }

    /**
     * Walks structures exactly as deepEquals does, but recurses into itself and compares
     * floating-point values with doubleEqualsCompat and floatEqualsCompat.
     */
    public static boolean deepEqualsCompat(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if ((first instanceof byte[]) && (second instanceof byte[])) {
            return Arrays.equals((byte[]) first, (byte[]) second);
        }
        if ((first instanceof int[]) && (second instanceof int[])) {
            return Arrays.equals((int[]) first, (int[]) second);
        }
        if ((first instanceof long[]) && (second instanceof long[])) {
            return Arrays.equals((long[]) first, (long[]) second);
        }
        if ((first instanceof double[]) && (second instanceof double[])) {
            double[] firstArray = (double[]) first;
            double[] secondArray = (double[]) second;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            int length = firstArray.length;
            for (int i = 0; i < length; i++) {
                if (!doubleEqualsCompat(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof float[]) && (second instanceof float[])) {
            float[] firstArray = (float[]) first;
            float[] secondArray = (float[]) second;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            int length = firstArray.length;
            for (int i = 0; i < length; i++) {
                if (!floatEqualsCompat(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof Object[]) && (second instanceof Object[])) {
            Object[] firstArray = (Object[]) first;
            Object[] secondArray = (Object[]) second;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            int length = firstArray.length;
            for (int i = 0; i < length; i++) {
                if (!deepEqualsCompat(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof List) && (second instanceof List)) {
            List firstList = (List) first;
            List secondList = (List) second;
            if (firstList.size() != secondList.size()) {
                return false;
            }
            Iterator firstIterator = firstList.iterator();
            Iterator secondIterator = secondList.iterator();
            while (firstIterator.hasNext() && secondIterator.hasNext()) {
                if (!deepEqualsCompat(firstIterator.next(), secondIterator.next())) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof Map) && (second instanceof Map)) {
            Map firstMap = (Map) first;
            Map secondMap = (Map) second;
            if (firstMap.size() != secondMap.size()) {
                return false;
            }
            for (Map.Entry entry : (Set<Map.Entry>) firstMap.entrySet()) {
                Object key = entry.getKey();
                Iterator otherIterator = secondMap.entrySet().iterator();
                Map.Entry otherEntry;
                do {
                    if (!otherIterator.hasNext()) {
                        return false;
                    }
                    otherEntry = (Map.Entry) otherIterator.next();
                } while (!deepEqualsCompat(key, otherEntry.getKey()));
                if (!deepEqualsCompat(entry.getValue(), otherEntry.getValue())) {
                    return false;
                }
            }
            return true;
        } else if ((first instanceof Double) && (second instanceof Double)) {
            return doubleEqualsCompat(((Number) first).doubleValue(), ((Number) second).doubleValue());
        } else {
            return ((first instanceof Float) && (second instanceof Float)) ? floatEqualsCompat(((Number) first).floatValue(), ((Number) second).floatValue()) : first.equals(second);
        }
    }

    /**
     * Content-based hash that follows deepEquals. For example, 0.0 and -0.0 hash alike, as
     * doubleEquals treats them as equal, and two int arrays with the same contents hash alike.
     * Arrays and lists fold elements with a multiplier of 31 starting at 1, so a two-element list
     * [a, b] hashes to (31 + h(a)) * 31 + h(b).
     */
    public static int deepHashCode(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        }
        if (value instanceof double[]) {
            int result = 1;
            for (double element : (double[]) value) {
                // Treat -0.0 as 0.0.
                if (element == 0.0d) {
                    element = 0.0d;
                }
                long bits = Double.doubleToLongBits(element);
                // Same fold as Arrays.hashCode(double[]), applied after zero normalisation: each
                // element adds the xor of the high and low 32 bits of its bit pattern.
                result = result * 31 + (int) (bits ^ (bits >>> 32));
            }
            return result;
        } else if (value instanceof float[]) {
            int result = 1;
            for (float element : (float[]) value) {
                if (element == 0.0f) {
                    element = 0.0f;
                }
                result = result * 31 + Float.floatToIntBits(element);
            }
            return result;
        } else if (value instanceof Object[]) {
            int result = 1;
            for (Object element : (Object[]) value) {
                result = result * 31 + deepHashCode(element);
            }
            return result;
        } else if (value instanceof List) {
            int result = 1;
            for (Object element : (List) value) {
                result = result * 31 + deepHashCode(element);
            }
            return result;
        } else if (value instanceof Map) {
            // Starts at 0 and adds each entry's (31 * keyHash) ^ valueHash, so entry order has no
            // effect. Int overflow wraps silently.
            int result = 0;
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                result += (deepHashCode(entry.getKey()) * 31) ^ deepHashCode(entry.getValue());
            }
            return result;
        } else if (value instanceof Double) {
            double doubleValue = ((Number) value).doubleValue();
            long bits = Double.doubleToLongBits(doubleValue != 0.0d ? doubleValue : 0.0d);
            return (int) (bits ^ (bits >>> 32));
        } else if (value instanceof Float) {
            float floatValue = ((Number) value).floatValue();
            return Float.floatToIntBits(floatValue != 0.0f ? floatValue : 0.0f);
        } else {
            return value.hashCode();
        }
    }

    /**
     * Uses the same formulas as deepHashCode, but recurses into itself, pairing with
     * deepEqualsCompat.
     */
    public static int deepHashCodeCompat(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        }
        if (value instanceof double[]) {
            int result = 1;
            for (double element : (double[]) value) {
                // Treat -0.0 as 0.0.
                if (element == 0.0d) {
                    element = 0.0d;
                }
                long bits = Double.doubleToLongBits(element);
                result = result * 31 + (int) (bits ^ (bits >>> 32));
            }
            return result;
        } else if (value instanceof float[]) {
            int result = 1;
            for (float element : (float[]) value) {
                if (element == 0.0f) {
                    element = 0.0f;
                }
                result = result * 31 + Float.floatToIntBits(element);
            }
            return result;
        } else if (value instanceof Object[]) {
            int result = 1;
            for (Object element : (Object[]) value) {
                result = result * 31 + deepHashCodeCompat(element);
            }
            return result;
        } else if (value instanceof List) {
            int result = 1;
            for (Object element : (List) value) {
                result = result * 31 + deepHashCodeCompat(element);
            }
            return result;
        } else if (value instanceof Map) {
            int result = 0;
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                result += (deepHashCodeCompat(entry.getKey()) * 31) ^ deepHashCodeCompat(entry.getValue());
            }
            return result;
        } else if (value instanceof Double) {
            double doubleValue = ((Number) value).doubleValue();
            long bits = Double.doubleToLongBits(doubleValue != 0.0d ? doubleValue : 0.0d);
            return (int) (bits ^ (bits >>> 32));
        } else if (value instanceof Float) {
            float floatValue = ((Number) value).floatValue();
            return Float.floatToIntBits(floatValue != 0.0f ? floatValue : 0.0f);
        } else {
            return value.hashCode();
        }
    }

    /**
     * The check -0.0 == 0.0 is true, so each assignment replaces a negative zero with positive
     * zero. Equality then uses ==, plus a rule that two NaNs are equal where == alone would say
     * false. For example, (-0.0, 0.0) and (NaN, NaN) give true, and (1.0, 1.0000001) gives false.
     */
    public static boolean doubleEquals(double first, double second) {
        if (first == 0.0d) {
            first = 0.0d;
        }
        if (second == 0.0d) {
            second = 0.0d;
        }
        if (first != second) {
            return Double.isNaN(first) && Double.isNaN(second);
        } else {
            return true;
        }
    }

    /**
     * Normalises zeros the same way, then lets Double.compare decide. Double.compare already
     * treats NaN as equal to NaN, and after normalisation it differs from == in no other case, so
     * this always gives the same answer as doubleEquals.
     */
    public static boolean doubleEqualsCompat(double first, double second) {
        int compare = Double.compare(first == 0.0d ? 0.0d : first, second == 0.0d ? 0.0d : second);
        if (compare != 0) {
            return Double.isNaN(first) && Double.isNaN(second);
        } else {
            return true;
        }
    }

    /**
     * Escapes each byte in C style. Double quote, apostrophe and backslash get a backslash, bytes
     * 7 to 13 get letter escapes, and printable ASCII 32 to 126 is copied as is. Every other byte,
     * including negative ones, becomes a backslash and three octal digits of its unsigned value.
     * For example, byte 0 gives "\000", byte 27 gives "\033", and byte -1 gives "\377". The
     * builder is presized to the byte count and grows as escapes lengthen the output.
     */
    public static String escapeBytes(ByteString bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            byte value = bytes.byteAt(i);
            if (value == 34) {
                stringBuilder.append("\\\"");
            } else if (value == 39) {
                stringBuilder.append("\\'");
            } else if (value != 92) {
                switch (value) {
                    case (byte) 7:
                        stringBuilder.append("\\a");
                        break;
                    case (byte) 8:
                        stringBuilder.append("\\b");
                        break;
                    case (byte) 9:
                        stringBuilder.append("\\t");
                        break;
                    case (byte) 10:
                        stringBuilder.append("\\n");
                        break;
                    case (byte) 11:
                        stringBuilder.append("\\v");
                        break;
                    case (byte) 12:
                        stringBuilder.append("\\f");
                        break;
                    case (byte) 13:
                        stringBuilder.append("\\r");
                        break;
                    default:
                        if (value >= (byte) 32 && value <= (byte) 126) {
                            stringBuilder.append((char) value);
                            break;
                        } else {
                            // Three-digit octal escape.
                            stringBuilder.append('\\');
                            // A negative byte is sign-extended to int, but masking the top digit
                            // with 3 keeps only bits 6 and 7 of the low byte, so -1 yields 3 here
                            // and 7 for the next two digits.
                            stringBuilder.append((char) (((value >>> 6) & 3) + 48));
                            stringBuilder.append((char) (((value >>> 3) & 7) + 48));
                            stringBuilder.append((char) ((value & 7) + 48));
                            break;
                        }
                }
            } else {
                stringBuilder.append("\\\\");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Float counterpart of doubleEquals: negative zero becomes positive zero, and two NaNs count
     * as equal.
     */
    public static boolean floatEquals(float first, float second) {
        if (first == 0.0f) {
            first = 0.0f;
        }
        if (second == 0.0f) {
            second = 0.0f;
        }
        if (first != second) {
            return Float.isNaN(first) && Float.isNaN(second);
        } else {
            return true;
        }
    }

    /**
     * Float counterpart of doubleEqualsCompat, agreeing with floatEquals for every input for the
     * same reason.
     */
    public static boolean floatEqualsCompat(float first, float second) {
        int compare = Float.compare(first == 0.0f ? 0.0f : first, second == 0.0f ? 0.0f : second);
        if (compare != 0) {
            return Float.isNaN(first) && Float.isNaN(second);
        } else {
            return true;
        }
    }

    /**
     * Builds an overlay entry from one JSON record. kind "rockets" and "raids" have their own
     * branches, and any other kind follows the third path, which is labelled only for
     * "maxBattles". latitude, longitude and the end-time key are required. A missing or malformed
     * value, or any other Throwable, makes the method return null rather than throw. The end time
     * read from JSON is multiplied by 1000 before use.
     */
    public static OverlaySpawn parseEventEntry(JSONObject json, String kind, JSONObject bossNames) {
        // A null kind throws NullPointerException here, outside the try, so it is not turned into
        // a null result.
        kind.getClass();
        try {
            double latitude = json.getDouble("latitude");
            double longitude = json.getDouble("longitude");
            String endKey = kind.equals("rockets") ? "invasion_end" : kind.equals("raids") ? "end_time" : "closed_time";
            long endTime = json.getLong(endKey) * 1000L;
            // Rocket records use pokemon id 0, and their title is the grunt type name.
            int pokemonId = kind.equals("rockets") ? 0 : json.optInt("pokemon_id");
            String gruntTypeName;
            if (kind.equals("rockets")) {
                gruntTypeName = getGruntTypeName(json);
            } else {
                gruntTypeName = "";
            }
            String imagePath = "";
            int level = json.optInt("level");
            String title;
            if (kind.equals("rockets")) {
                title = gruntTypeName;
            } else if (kind.equals("raids")) {
                String prefix;
                // For example, a level-7 raid for pokemon 150 with bossNames {"150":"Name"} gets
                // the title "Mega Name", the badge "T7" and the tier label "Mega Legendary".
                if (level == 6 || level == 7) {
                    prefix = "Mega ";
                } else if (level == 10) {
                    prefix = "Primal ";
                } else if (level == 16 || level == 17) {
                    prefix = "Super Mega ";
                } else {
                    prefix = "";
                }
                // The shadow tiers, levels 11 to 15, get a "Shadow " prefix, so level 13 becomes
                // "Shadow <name>", while level 10 stays "Primal <name>". A pokemon id missing from
                // bossNames gives "Unknown boss".
                title = (level >= 11 && level <= 15 ? "Shadow " : "") + prefix + bossNames.optString(String.valueOf(pokemonId), "Unknown boss");
            } else {
                title = bossNames.optString(String.valueOf(pokemonId), "Unknown boss");
            }
            // The badge is "ROCKET" for rockets, "T<level>" for raids and "L<level>" for every
            // other kind.
            String badge = kind.equals("rockets") ? "ROCKET" : kind.equals("raids") ? "T" + level : "L" + level;
            String tierLabel;
            if (kind.equals("raids")) {
                // Raid levels without a case, such as 2, 12 or 14, fall to "Tier <level>". Kinds
                // other than raids and maxBattles get an empty tier label.
                switch (level) {
                    case 1:
                        tierLabel = "Level 1";
                        break;
                    case 3:
                        tierLabel = "Level 3";
                        break;
                    case 4:
                        tierLabel = "Level 4";
                        break;
                    case 5:
                        tierLabel = "Level 5 Legendary";
                        break;
                    case 6:
                        tierLabel = "Mega";
                        break;
                    case 7:
                        tierLabel = "Mega Legendary";
                        break;
                    case 8:
                        tierLabel = "Ultra Beast";
                        break;
                    case 9:
                        tierLabel = "Elite";
                        break;
                    case 10:
                        tierLabel = "Primal";
                        break;
                    case 11:
                        tierLabel = "Shadow Level 1";
                        break;
                    case 13:
                        tierLabel = "Shadow Level 3";
                        break;
                    case 15:
                        tierLabel = "Shadow Level 5";
                        break;
                    case 16:
                        tierLabel = "Super Mega";
                        break;
                    case 17:
                        tierLabel = "Super Mega Legendary";
                        break;
                    case 18:
                        tierLabel = "Coordinated 1";
                        break;
                    case 19:
                        tierLabel = "Coordinated 2";
                        break;
                    default:
                        tierLabel = "Tier " + level;
                        break;
                }
            } else if (kind.equals("maxBattles")) {
                tierLabel = "L" + level;
            } else {
                tierLabel = "";
            }
            String name = json.optString("name");
            // A blank name falls back to powerspot_name. Blank parts are dropped and the rest are
            // joined with " • ". For example, name "", powerspot "Park" and city "Town" give "Park
            // • Town", and all blank parts give "".
            Iterable nameParts = ArraysKt.asList(new String[]{StringsKt.isBlank(name) ? json.optString("powerspot_name") : name, json.optString("city")});
            ArrayList nonBlankParts = new ArrayList();
            for (Object part : nameParts) {
                if (!StringsKt.isBlank((String) part)) {
                    nonBlankParts.add(part);
                }
            }
            // A limit of -1 means no truncation, so the "..." marker is never added.
            String subtitle = CollectionsKt.joinToString(nonBlankParts, " \u2022 ", "", "", -1, "...", null);
            Locale locale = Locale.ROOT;
            String typeKey = gruntTypeName.toLowerCase(locale);
            // Only rocket entries whose lowercased grunt name is in this set get a type icon path.
            // Names such as "grunt", "decoy", "rocket", "kecleon" and "showcase" leave imagePath
            // empty.
            if (kind.equals("rockets") && setOf(new String[]{"bug", "dark", "dragon", "electric", "fairy", "fighting", "fire",
                    "flying", "ghost", "grass", "ground", "ice", "normal", "poison", "psychic", "rock", "steel",
                    "water", "arlo", "cliff", "giovanni", "sierra"}).contains(typeKey)) {
                imagePath = "assets/types/" + typeKey + ".png";
            }
            String id = json.optString("id");
            // A missing or blank id is replaced by "latitude,longitude:endTime", and the kind is
            // then prefixed. For example, a raid at 1.5, 2.5 with end time 5 gives
            // "raids:1.5,2.5:5000".
            if (StringsKt.isBlank(id)) {
                id = latitude + "," + longitude + ":" + endTime;
            }
            String entryId = kind + ":" + id;
            // Kecleon rocket entries get display id 352 instead of the pokemon id, which is 0 for
            // rockets.
            int displayId = gruntTypeName.equals("Kecleon") ? 352 : pokemonId;
            int formValue = json.optInt("form");
            Integer form = formValue;
            // A form or costume of 0 or below, including one missing from the JSON, becomes null.
            if (formValue <= 0) {
                form = null;
            }
            int costumeValue = json.optInt("costume");
            Integer costume = costumeValue;
            if (costumeValue <= 0) {
                costume = null;
            }
            String city = json.optString("city");
            city.getClass();
            String iconKey;
            // Icon keys are "rocket:<grunt name>" for rockets and "pokemon:<id>" when the id is
            // positive. Otherwise they are "boss:<title>", lowercased. For example, a level-6 raid
            // with pokemon_id 0 gives the title "Mega Unknown boss" and the key "boss:mega unknown
            // boss".
            if (kind.equals("rockets")) {
                iconKey = "rocket:" + gruntTypeName.toLowerCase(locale);
            } else if (pokemonId > 0) {
                iconKey = "pokemon:" + pokemonId;
            } else {
                iconKey = "boss:" + title.toLowerCase(locale);
            }
            return new OverlaySpawn(entryId, displayId, form, costume, title, title, "", "", "", "", latitude, longitude,
                    endTime, false, EmptyList.INSTANCE, kind, subtitle, badge, imagePath, city, tierLabel, iconKey);
        } catch (Throwable th) {
            return null;
        }
    }

    public void postToMainThread() {
        // The task is posted to the main looper's queue and runs later on the main thread, not
        // during this call; the method can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new MainThreadTask());
    }

    public abstract String[] getRecordComponentNames(Class type);

    public abstract boolean isRecord(Class type);

    public abstract void onFontRetrieved(Typeface typeface);

    public abstract void putNext(Waiter waiter, Waiter next);

    public abstract void putThread(Waiter waiter, Thread thread);

    public abstract boolean casListeners(ResolvableFuture future, Listener listener);

    public abstract boolean casValue(ResolvableFuture future, Object expect, Object update);

    public abstract boolean casWaiters(ResolvableFuture future, Waiter expect, Waiter update);

    public abstract String decodeUtf8(byte[] bytes, int index, int size) throws InvalidProtocolBufferException;

    public abstract int encodeUtf8(String text, byte[] out, int offset, int length);

    public abstract Method getAccessor(Class type, Field field);

    public abstract Constructor getCanonicalRecordConstructor(Class type);

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception object propagates unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e) to satisfy
        // definite-return checks.
        throw (T) thrown;
    }
}
