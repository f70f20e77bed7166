/*
 * Runs a foreground service that draws floating windows over other apps, listing map entries of
 * one kind (spawns, raids, max battles or rockets) that arrive as JSON in the start intent.
 * onStartCommand parses the extras into allSpawns. refreshViews then filters, sorts and trims that
 * list into visibleSpawns and rebuilds the draggable bubble, its kind label and, while listVisible
 * is set, the card list built by showPanel. Each of these windows, and the settings panel, is
 * placed relative to bubbleParams. Tapping a card copies the coordinates or opens a link, and
 * dismissed ids are kept in shared preferences so they stay hidden on later starts. A travel
 * cooldown comes from the distance between a stored origin and the entry, looked up in a
 * distance-to-minutes table.
 */
package com.example.mza_pogo_feed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.session.a_2;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pokehub.coordinates.R;

import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.overlay.DelegatingClickListener;
import app.overlay.NotificationHelper;
import overlay.OriginComparator;
import app.overlay.OverlayClickListener;
import app.overlay.OverlayLongClickListener;
import app.overlay.OverlayPopupBuilder;
import app.overlay.OverlaySpawn;
import app.overlay.OverlayTag;
import app.overlay.OverlayTimerTask;
import app.overlay.OverlayTouchListener;
import app.overlay.PvpDetail;
import overlay.RepeatingTask;
import app.overlay.ScrollOnClick;
import app.overlay.ServiceAction;
import overlay.SettingsTouchListener;
import overlay.SpawnFieldComparator;
import app.overlay.SpawnIdPredicate;
import app.overlay.SpriteLoader;
import overlay.TapActionListener;

import app.util.AppUtils;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class SpawnOverlayService extends Service {
    /**
     * Static and volatile so other code can read it without binding to the service. It is set true
     * near the end of a full start in onStartCommand and cleared by both stopOverlay and
     * onDestroy.
     */
    public static volatile boolean running;
    /**
     * Holds settings.toString() as written by onStartCommand and saveSettings, so it is a snapshot
     * of the settings at that moment. It is nulled together with running.
     */
    public static volatile String currentSettings;
    /**
     * Kind accepted by the last full start, always one of the four names that onStartCommand
     * allows, and null after a stop.
     */
    public static volatile String currentKind;
    /**
     * Taken from the canFilter extra and false when the extra is absent. It gates every user
     * filter in refreshViews and the filter row in showSettingsPanel.
     */
    public boolean canFilter;
    /**
     * Incremented on every full start and by stopOverlay. This class never reads it.
     */
    public long generation;
    public WindowManager windowManager;
    public SharedPreferences preferences;
    /**
     * The bubble and its layout params are the anchor for the label, the list and the settings
     * panel. Every positioning method skips its work when bubbleParams is null, which is the case
     * after HIDE or removeAllViews.
     */
    public ImageView bubbleView;
    public WindowManager.LayoutParams bubbleParams;
    public TextView labelView;
    public WindowManager.LayoutParams labelParams;
    /**
     * Outer container of the card list window, or null when no list is shown. listParams keeps its
     * layout so that updatePositions can move it with the bubble.
     */
    public LinearLayout listView;
    public WindowManager.LayoutParams listParams;
    /**
     * A non-null value means the panel is open. showSettingsPanel uses this as a toggle.
     */
    public LinearLayout settingsPanel;
    /**
     * Detail window state is set outside this class and cleared by removeDetail.
     * updateCooldownText writes only when detailCooldownText is non-null.
     */
    public LinearLayout detailView;
    public TextView detailCooldownText;
    public OverlayTimerTask detailRunnable;
    /**
     * Drop zone shown while the bubble is dragged. isOverCloseTarget returns false whenever it is
     * null.
     */
    public TextView closeTarget;
    /**
     * Decides whether refreshViews shows or removes the card list. A full start sets it to true.
     */
    public boolean listVisible;
    /**
     * Set by HIDE and cleared by SHOW and by a full start. While it is true, refreshViews and
     * showPanel add no windows.
     */
    public boolean hidden;
    public final String channelId;
    public final int notificationId;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where every
     * WindowManager call in this class is made.
     */
    public final Handler handler;
    /**
     * Fixed pools of 4 and 6 threads. imageExecutor runs SpriteLoader work, and both pools are
     * shut down in onDestroy.
     */
    public final ExecutorService imageExecutor;
    public final ExecutorService networkExecutor;
    public final AtomicBoolean refreshing;
    /**
     * Keys read from it across the class: scale, opacity, sort, rules, hundo, little, great,
     * ultra, pokemon, tapAction, autoRemove, locationSource, pgOverlayType, pgQuery, pgCity and
     * pgLevel.
     */
    public JSONObject settings;
    public String feedUrl;
    public String feedKind;
    /**
     * Holds only the URLs from the feedUrls extra that pass the prefix check. It is an empty list
     * when the extra is missing or is not a JSON array.
     */
    public List<String> feedUrls;
    public String bearerToken;
    /**
     * Caps the entry count at every stage: parseFeed stops at it, a full start keeps that many,
     * and refreshViews trims visibleSpawns to it.
     */
    public int tierLimit;
    /**
     * allSpawns is the parsed source list without dismissed ids. visibleSpawns is the filtered,
     * sorted and trimmed result that the list, the panel header and the notification count.
     */
    public ArrayList<OverlaySpawn> allSpawns;
    public ArrayList<OverlaySpawn> visibleSpawns;
    /**
     * Keeps insertion order. It is loaded in onCreate and written back by dismissSpawn, and it is
     * checked both when a start parses entries and again in refreshViews.
     */
    public final LinkedHashSet<String> dismissedIds;
    /**
     * Two RepeatingTask instances built with this service and the numbers 1 and 0. onStartCommand
     * clears and reposts both on the handler.
     */
    public final RepeatingTask refreshTask;
    public final RepeatingTask tickTask;

    /**
     * Field defaults are set here, so a start with no extras shows the spawns kind with a limit of
     * 5, an empty feed URL and empty settings.
     */
    public SpawnOverlayService() {
        channelId = "spawn_overlay_service";
        notificationId = 4081;
        handler = new Handler(Looper.getMainLooper());
        imageExecutor = Executors.newFixedThreadPool(4);
        networkExecutor = Executors.newFixedThreadPool(6);
        refreshing = new AtomicBoolean(false);
        settings = new JSONObject();
        feedUrl = "";
        feedKind = "spawns";
        feedUrls = Collections.emptyList();
        bearerToken = "";
        tierLimit = 5;
        allSpawns = new ArrayList<>();
        visibleSpawns = new ArrayList<>();
        dismissedIds = new LinkedHashSet<>();
        refreshTask = new RepeatingTask(this, 1);
        tickTask = new RepeatingTask(this, 0);
    }

    /**
     * Builds a rectangle with rounded corners, a fill and a stroke. Every card, button and panel
     * background in the class uses it.
     */
    public static GradientDrawable roundedBackground(int fillColor, int strokeColor, int strokeWidth, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * Static so that timer code can refresh the detail text. The text reads "origin not set" when
     * cooldownOrigin is null, shows the full table minutes when no cooldown start is stored, and
     * otherwise shows the minutes left. For example, 30 km with a start 7 minutes ago gives 18
     * minus 7, so "30.0 km • 11m remaining".
     */
    public static final void updateCooldownText(SpawnOverlayService service, OverlaySpawn spawn) {
        Pair<Double, Double> origin = service.cooldownOrigin();
        Double distance;
        if (origin != null) {
            distance = haversineKm(origin.getFirst().doubleValue(), origin.getSecond().doubleValue(), spawn.lat, spawn.lng);
        } else {
            distance = null;
        }
        // A stored start time of 0 or less means no cooldown was started, so the full requirement
        // is shown instead of a countdown.
        long startedAt = service.preferences.getLong("cooldown_started_at", 0L);
        TextView text = service.detailCooldownText;
        if (text != null) {
            String s;
            if (distance == null) {
                s = "Cooldown origin not set \u2022 Set it in GeoDex Settings";
            } else if (startedAt <= 0L) {
                s = String.format("%.1f", distance) + " km \u2022 " + cooldownMinutesFor(distance) + " min required";
            } else {
                String km = String.format("%.1f", distance);
                int remaining = service.remainingCooldownMinutes(distance);
                // Values of 60 or more are split into hours and minutes: 75 gives "1h 15m", while
                // 45 stays "45m".
                s = km + " km \u2022 " + (remaining >= 60 ? remaining / 60 + "h " + remaining % 60 + "m" : remaining + "m")
                        + " remaining";
            }
            text.setText(s);
        }
    }

    /**
     * Returns null when cooldownOrigin finds no origin, and otherwise the haversine distance in km
     * from that origin to the entry.
     */
    public static final Double distanceKm(SpawnOverlayService service, OverlaySpawn spawn) {
        Pair<Double, Double> origin = service.cooldownOrigin();
        if (origin != null) {
            return haversineKm(origin.getFirst().doubleValue(), origin.getSecond().doubleValue(), spawn.lat, spawn.lng);
        }
        return null;
    }

    // Cooldown in minutes for a travelled distance in km; beyond the table it is 120.
    public static int cooldownMinutesFor(double distanceKm) {
        List<Pair<Double, Integer>> table = Arrays.asList(
                new Pair<>(1.0, 0),
                new Pair<>(2.0, 1),
                new Pair<>(4.0, 2),
                new Pair<>(10.0, 8),
                new Pair<>(12.0, 9),
                new Pair<>(15.0, 11),
                new Pair<>(20.0, 13),
                new Pair<>(25.0, 15),
                new Pair<>(30.0, 18),
                new Pair<>(40.0, 22),
                new Pair<>(45.0, 23),
                new Pair<>(60.0, 25),
                new Pair<>(80.0, 27),
                new Pair<>(100.0, 30),
                new Pair<>(125.0, 33),
                new Pair<>(140.0, 34),
                new Pair<>(150.0, 36),
                new Pair<>(180.0, 39),
                new Pair<>(200.0, 42),
                new Pair<>(250.0, 46),
                new Pair<>(300.0, 50),
                new Pair<>(350.0, 53),
                new Pair<>(400.0, 56),
                new Pair<>(500.0, 64),
                new Pair<>(600.0, 72),
                new Pair<>(750.0, 82),
                new Pair<>(1000.0, 100),
                new Pair<>(1250.0, 118));
        // The table is sorted by its upper bound, and the first bound that is at least the
        // distance wins. A distance of 3.0 km passes 1.0 and 2.0 and stops at 4.0, giving 2.
        // Exactly 10.0 gives 8, and 1300 matches no bound and falls through to 120.
        for (Pair<Double, Integer> step : table) {
            if (distanceKm <= step.getFirst().doubleValue()) {
                return step.getSecond().intValue();
            }
        }
        return 120;
    }

    // Great-circle distance in km (haversine, earth radius 6371 km).
    public static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double two = 2;
        double sinLat = Math.pow(Math.sin(dLat / two), two);
        double cos1 = Math.cos(Math.toRadians(lat1));
        double cosProduct = Math.cos(Math.toRadians(lat2)) * cos1;
        double h = Math.pow(Math.sin(dLng / two), two) * cosProduct + sinLat;
        // The atan2 form equals twice the arcsine of the square root of h. Example: one degree of
        // latitude gives h of about 7.615e-5, an angle of about 0.0087266 and, times 12742, about
        // 111.19 km.
        return Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)) * (two * 6371.0);
    }

    public static String formatCoords(OverlaySpawn spawn) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale. For example,
        // 1.5 and -2.25 become "1.500000, -2.250000".
        return String.format(Locale.US, "%.6f, %.6f", spawn.lat, spawn.lng);
    }

    // Overlay window: TYPE_APPLICATION_OVERLAY (2038) or TYPE_PHONE (2002) before API 26;
    // flags 552 = NOT_FOCUSABLE | NOT_TOUCH_MODAL | LAYOUT_NO_LIMITS, format TRANSLUCENT.
    public static WindowManager.LayoutParams overlayLayoutParams(int width, int height) {
        return new WindowManager.LayoutParams(width, height, Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, 552, PixelFormat.TRANSLUCENT);
    }

    /**
     * Rebuilds the card list window from visibleSpawns. Any old list is removed first, so repeated
     * calls never stack windows. An empty list or the hidden state leaves no list on screen.
     */
    public final void showPanel() {
        removePanel();
        if (visibleSpawns.isEmpty() || hidden) {
            return;
        }
        // The user scale is clamped to 0.75 through 1.15, and missing values default to 0.75. For
        // example, 0.5 becomes 0.75 and 2.0 becomes 1.15.
        double scale = settings.optDouble("scale", 0.75);
        if (scale < 0.75) {
            scale = 0.75;
        } else if (scale > 1.15) {
            scale = 1.15;
        }
        // Spawn cards are narrower than cards of other kinds. At scale 0.75 a spawn card is 48 by
        // 35 dp, since 46 × 0.75 = 34.5 rounds up, and other kinds get 84 by 44 dp before the
        // dp-to-pixel conversion.
        int width = dp(MathKt.roundToInt(("spawns".equals(feedKind) ? 64 : 112) * scale));
        int height = dp(MathKt.roundToInt(("spawns".equals(feedKind) ? 46 : 58) * scale));
        int gap = dp(3);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.TRANSPARENT);
        int index = 0;
        // Each row stacks a trash hint, added first and so drawn beneath, under a card of the same
        // size. The hint starts fully transparent and is handed to the card's touch listener.
        for (OverlaySpawn spawn : visibleSpawns) {
            OverlayTag tag = spawn.pickTag();
            String assetPath = spawn.assetPath;
            String tagLabel = tag.label;
            int tagColor = tag.color;
            FrameLayout row = new FrameLayout(this);
            row.setClipChildren(false);
            row.setClipToPadding(false);
            row.setContentDescription(spawn.summary());
            TextView dismissHint = new TextView(this);
            dismissHint.setText("\ud83d\uddd1");
            dismissHint.setTextSize(15.0F);
            dismissHint.setGravity(Gravity.CENTER);
            dismissHint.setTextColor(Color.WHITE);
            dismissHint.setBackgroundColor(Color.rgb(205, 40, 60));
            dismissHint.setAlpha(0.0F);
            dismissHint.setContentDescription("Release to dismiss");
            row.addView(dismissHint, new FrameLayout.LayoutParams(width, height));
            FrameLayout card = new FrameLayout(this);
            // The card border takes the colour of the tag chosen by pickTag, so the border and the
            // spawn title chip match.
            card.setBackground(roundedBackground(Color.rgb(238, 241, 240), tagColor, dp(2), dp(12)));
            card.setElevation(dp(6));
            card.setContentDescription(spawn.summary());
            row.addView(card, new FrameLayout.LayoutParams(width, height));
            ImageView sprite = new ImageView(this);
            sprite.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String kind = spawn.kind;
            // Uses the entry's own kind rather than feedKind, so these per-entry choices follow
            // each entry's kind field.
            if ("spawns".equals(kind)) {
                sprite.setColorFilter(-16777216);
            }
            sprite.setPadding(dp(5), dp(5), dp(5), dp(5));
            // For spawns the sprite takes 54% of the card width, otherwise 35%, and the info
            // column gets the rest. A 96 px card gives a 52 px sprite and 44 px of info for
            // spawns.
            double spriteShare = "spawns".equals(kind) ? 0.54 : 0.35;
            FrameLayout.LayoutParams spriteParams = new FrameLayout.LayoutParams(MathKt.roundToInt((double) width * spriteShare), height);
            spriteParams.gravity = 8388627;
            card.addView(sprite, spriteParams);
            // A non-blank assetPath is decoded from bundled assets on the main thread. Otherwise
            // SpriteLoader fetches the image on imageExecutor and receives the target view.
            if (!StringsKt.isBlank(assetPath)) {
                // Bundled sprite from the Flutter assets, help icon if it cannot be read.
                try (InputStream stream = getAssets().open("flutter_assets/" + assetPath)) {
                    sprite.setImageBitmap(BitmapFactory.decodeStream(stream));
                } catch (Throwable e) {
                    sprite.setImageResource(android.R.drawable.ic_menu_help);
                }
            } else {
                imageExecutor.execute(new SpriteLoader(spawn, this, sprite));
            }
            LinearLayout info = new LinearLayout(this);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setGravity(Gravity.CENTER);
            info.setPadding(0, dp(3), dp(2), dp(3));
            TextView title = new TextView(this);
            // Spawn cards show the short tag label in a coloured chip, and other kinds show the
            // entry name on up to two lines.
            title.setText("spawns".equals(kind) ? tagLabel : spawn.name);
            title.setTextSize("spawns".equals(kind) ? 8.0F : 10.0F);
            title.setMaxLines("spawns".equals(kind) ? 1 : 2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            // Text is dark for other kinds. For spawns it is dark only on the UL chip and white
            // otherwise.
            title.setTextColor(!"spawns".equals(kind) ? Color.rgb(25, 32, 38)
                    : tagLabel.equals("UL") ? Color.rgb(35, 31, 20) : -1);
            title.setGravity(Gravity.CENTER);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            title.setPadding(dp(3), 0, dp(3), 0);
            if ("spawns".equals(kind)) {
                title.setBackground(roundedBackground(tagColor, tagColor, 0, dp(6)));
            }
            TextView detail = new TextView(this);
            String detailText;
            // The second line reads "L" plus the level for spawns, or "L-" when the level is
            // blank. It is empty for rockets, and for other kinds it is the tag cut to at most 10
            // characters.
            if ("spawns".equals(kind)) {
                String level = spawn.level;
                if (StringsKt.isBlank(level)) {
                    level = "-";
                }
                detailText = "L" + level;
            } else if ("rockets".equals(kind)) {
                detailText = "";
            } else {
                String spawnTag = spawn.tag;
                int length = spawnTag.length();
                // A 14-character tag keeps its first 10 characters, and a 6-character tag is used
                // whole.
                if (10 <= length) {
                    length = 10;
                }
                detailText = spawnTag.substring(0, length);
            }
            detail.setText(detailText);
            detail.setTextSize(8.0F);
            detail.setTextColor(Color.rgb(25, 32, 38));
            detail.setGravity(Gravity.CENTER);
            detail.setTypeface(detail.getTypeface(), Typeface.BOLD);
            info.addView(title);
            info.addView(detail);
            FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(MathKt.roundToInt((1 - spriteShare) * (double) width),
                    height);
            infoParams.gravity = 8388629;
            card.addView(info, infoParams);
            // These holders are shared by the touch listener and the long-press builder, so both
            // see the same touch point and moved or long-pressed flags.
            Ref.FloatRef touchX = new Ref.FloatRef();
            Ref.FloatRef touchY = new Ref.FloatRef();
            Ref.BooleanRef moved = new Ref.BooleanRef();
            Ref.BooleanRef longPressed = new Ref.BooleanRef();
            OverlayPopupBuilder longPress = new OverlayPopupBuilder(longPressed, this, spawn, card);
            card.setOnTouchListener(new OverlayTouchListener(touchX, touchY, moved, longPressed, this, longPress,
                    dismissHint, spawn));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(width, height);
            // The gap goes only between rows, never above the first, which matches the listHeight
            // sum below.
            if (index > 0) {
                rowParams.topMargin = gap;
            }
            column.addView(row, rowParams);
            index++;
        }
        ScrollView scroller = new ScrollView(this);
        scroller.setVerticalScrollBarEnabled(false);
        scroller.setClipToPadding(false);
        scroller.setBackgroundColor(Color.TRANSPARENT);
        // Setting alpha on the scroller fades every card together.
        scroller.setAlpha(overlayAlpha());
        scroller.addView(column);
        // At most five rows are visible at once.
        int rowsHeight = Math.min(visibleSpawns.size(), 5) * height;
        // With 8 entries the window shows 5 rows and 4 gaps, and with 3 entries it shows 3 rows
        // and 2 gaps. The max with 0 keeps the gap count from going negative.
        int listHeight = Math.max(0, Math.min(visibleSpawns.size(), 5) - 1) * gap + rowsHeight;
        // Only then is the down arrow added, and its height enters the window height.
        boolean hasMore = visibleSpawns.size() > 5 && tierLimit > 5;
        int arrowHeight;
        if (hasMore) {
            arrowHeight = dp(22);
        } else {
            arrowHeight = 0;
        }
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.addView(scroller, new LinearLayout.LayoutParams(width, listHeight));
        if (hasMore) {
            TextView arrow = new TextView(this);
            arrow.setText("\u25bc");
            arrow.setTextSize(14.0F);
            arrow.setGravity(Gravity.CENTER);
            arrow.setTextColor(Color.WHITE);
            arrow.setBackground(roundedBackground(Color.rgb(18, 35, 55), Color.rgb(91, 192, 235), dp(1), dp(10)));
            arrow.setContentDescription("More " + kindLabel() + " below");
            // ScrollOnClick receives the row height and gap, so it can scroll by whole rows.
            arrow.setOnClickListener(new ScrollOnClick(scroller, height, gap));
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(dp(30), arrowHeight);
            arrowParams.topMargin = dp(3);
            container.addView(arrow, arrowParams);
        }
        // Without a bubble there is no anchor, so the list is built but never added, and listView
        // stays null.
        WindowManager.LayoutParams anchor = bubbleParams;
        if (anchor != null) {
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            boolean onLeft = anchor.x < widthPixels / 2;
            WindowManager.LayoutParams params = overlayLayoutParams(width,
                    listHeight + arrowHeight + (hasMore ? dp(3) : 0));
            params.gravity = 8388659;
            int x = anchor.x;
            // On the right half the list's right edge lines up with the bubble's. For example, a
            // bubble at x 900 px and 92 px wide with a 96 px list gives x = 900 − 96 + 92 = 896.
            params.x = !onLeft ? x - width + anchor.width : x;
            int bubbleBottom = anchor.y + anchor.height;
            int belowLabel = dp(25) + bubbleBottom;
            // The list sits 6 dp below the 25 dp label, which is itself placed under the bubble's
            // bottom edge.
            params.y = dp(6) + belowLabel;
            windowManager.addView(container, params);
            // Stored so that removePanel and updatePositions can find the window later.
            listView = container;
            listParams = params;
        }
    }

    /**
     * Persists the settings and then rebuilds. removeSettingsPanel nulls settingsPanel first, so
     * the final showSettingsPanel reopens the panel with the new values instead of toggling it
     * closed.
     */
    public final void saveSettings() {
        currentSettings = settings.toString();
        preferences.edit().putString("settings_json", currentSettings).apply();
        removeSettingsPanel();
        refreshViews();
        showSettingsPanel();
    }

    /**
     * Builds either an activity intent that opens the app or a service intent that delivers the
     * action back to onStartCommand. Distinct request codes keep the four notification intents
     * from replacing one another.
     */
    public final PendingIntent pendingIntent(int requestCode, String action, boolean openApp) {
        if (openApp) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // The extra tells the launched activity to open the overlay settings. The action
            // argument is not used on this path.
            launchIntent.putExtra("openOverlaySettings", true);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            launchIntent.addFlags(603979776);
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
            return PendingIntent.getActivity(this, requestCode, launchIntent, 201326592);
        }
        Intent intent = new Intent(this, SpawnOverlayService.class);
        intent.setAction(action);
        return PendingIntent.getService(this, requestCode, intent, 201326592);
    }

    /**
     * Prefers the newest device fix, whether or not locationSource is set to device, and falls
     * back to the last teleport saved by onSpawnTapped. If neither exists, only a toast is shown
     * and nothing is stored.
     */
    public final void setCooldownOrigin() {
        Pair<Double, Double> origin = lastKnownLocation();
        String latText = preferences.getString("last_teleport_lat", null);
        Double lat;
        if (latText != null) {
            lat = StringsKt.toDoubleOrNull(latText);
        } else {
            lat = null;
        }
        String lngText = preferences.getString("last_teleport_lng", null);
        Double lng;
        if (lngText != null) {
            lng = StringsKt.toDoubleOrNull(lngText);
        } else {
            lng = null;
        }
        if (origin == null) {
            if (lat != null && lng != null) {
                origin = new Pair<>(lat, lng);
            } else {
                origin = null;
            }
        }
        if (origin == null) {
            Toast.makeText(this, "Teleport once or allow location first", Toast.LENGTH_LONG).show();
            return;
        }
        // After this write, cooldownOrigin returns this pair first, and remainingCooldownMinutes
        // counts down from the stored start time.
        preferences.edit().putString("cooldown_origin_lat", String.valueOf(origin.getFirst().doubleValue()))
                .putString("cooldown_origin_lng", String.valueOf(origin.getSecond().doubleValue()))
                .putLong("cooldown_started_at", System.currentTimeMillis()).apply();
        Toast.makeText(this, "Cooldown starts from current location", Toast.LENGTH_SHORT).show();
        refreshViews();
    }

    /**
     * Width 0 with weight 1 makes the buttons in a row share its width equally. Text turns dark
     * only when the button is selected and its colour is the amber used by DIST and UL. Unselected
     * buttons keep the coloured border on a dark fill.
     */
    public final TextView makeToggleButton(String text, boolean selected, int color, Function0 action) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(9.0F);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(selected && color == Color.rgb(255, 190, 55) ? Color.rgb(30, 28, 20) : Color.WHITE);
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        view.setBackground(roundedBackground(selected ? color : Color.rgb(37, 51, 67), color, dp(1), dp(8)));
        view.setOnClickListener(new DelegatingClickListener(action, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(29), 1.0F);
        params.setMarginStart(dp(2));
        params.setMarginEnd(dp(2));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * When the target already exists, only its style changes. When active, it turns red, gets a
     * white border and grows by 12%.
     */
    public final void showCloseTarget(boolean active) {
        TextView target = this.closeTarget;
        if (target != null) {
            target.setBackground(roundedBackground(active ? Color.rgb(210, 42, 62) : Color.rgb(45, 50, 58),
                    !active ? Color.rgb(255, 92, 112) : -1, dp(2), dp(34)));
            target.setScaleX(active ? 1.12F : 1.0F);
            target.setScaleY(active ? 1.12F : 1.0F);
            return;
        }
        // The first call builds the target in the inactive style and adds it as its own window.
        int size = dp(68);
        TextView view = new TextView(this);
        view.setText("\u00d7");
        view.setTextSize(34.0F);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setElevation(dp(12));
        view.setContentDescription("Release to close overlay");
        view.setBackground(roundedBackground(Color.rgb(45, 50, 58), Color.rgb(255, 92, 112), dp(2), size / 2.0F));
        WindowManager.LayoutParams params = overlayLayoutParams(size, size);
        params.gravity = 81;
        params.y = dp(28);
        windowManager.addView(view, params);
        this.closeTarget = view;
        // Calling again now takes the restyle path above, because closeTarget has just been set.
        if (active) {
            showCloseTarget(true);
        }
    }

    /**
     * Drops every posted callback, including the repeating tasks, before removing the views, so
     * that nothing queued can re-add a window. It then clears the statics, removes the foreground
     * notification and ends the service, which leads to onDestroy.
     */
    public final void stopOverlay() {
        generation += 1L;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        running = false;
        currentSettings = null;
        currentKind = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * Moves the label and the list to follow the bubble after its params change, using the same
     * side rule as when they were first added.
     */
    public final void updatePositions() {
        WindowManager.LayoutParams anchor = this.bubbleParams;
        if (anchor == null) {
            return;
        }
        WindowManager.LayoutParams label = this.labelParams;
        if (label != null) {
            int x = anchor.x;
            int half = getResources().getDisplayMetrics().widthPixels / 2;
            int anchorX = anchor.x;
            // On the left half the left edges line up. Otherwise the right edges do, and the label
            // goes 3 dp below the bubble.
            label.x = x >= half ? anchorX - label.width + anchor.width : anchorX;
            int bubbleBottom = anchor.y + anchor.height;
            label.y = dp(3) + bubbleBottom;
            TextView view = this.labelView;
            if (view != null) {
                windowManager.updateViewLayout(view, label);
            }
        }
        WindowManager.LayoutParams list = this.listParams;
        if (list != null) {
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int x = anchor.x;
            list.x = x >= widthPixels / 2 ? x - list.width + anchor.width : x;
            int bubbleBottom = anchor.y + anchor.height;
            int belowLabel = dp(25) + bubbleBottom;
            list.y = dp(6) + belowLabel;
            LinearLayout view = this.listView;
            if (view != null) {
                windowManager.updateViewLayout(view, list);
            }
        }
        // The settings panel is closed rather than moved, because its position was computed from
        // the old anchor.
        removeSettingsPanel();
    }

    /**
     * Works as a toggle: a call while the panel is open only closes it.
     */
    public final void showSettingsPanel() {
        if (settingsPanel != null) {
            removeSettingsPanel();
            return;
        }
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(roundedBackground(Color.rgb(18, 35, 55), Color.rgb(91, 192, 235), dp(1), dp(14)));
        panel.setPadding(dp(8), dp(7), dp(8), dp(7));
        panel.setAlpha(overlayAlpha());
        panel.setOnTouchListener(new SettingsTouchListener(this));
        TextView header = new TextView(this);
        header.setText(kindLabel() + " overlay \u2022 " + visibleSpawns.size() + " available");
        header.setTextSize(12.0F);
        header.setTextColor(Color.WHITE);
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        header.setPadding(dp(4), 0, dp(4), dp(5));
        panel.addView(header);
        LinearLayout sortRow = new LinearLayout(this);
        sortRow.setOrientation(LinearLayout.HORIZONTAL);
        // Exactly one sort button is selected, matching the sort value, which defaults to despawn.
        String sort = settings.optString("sort", "despawn");
        sortRow.addView(makeToggleButton("TIME", "despawn".equals(sort), Color.rgb(91, 192, 235), new ServiceAction(3, this)));
        sortRow.addView(makeToggleButton("CD", "cooldown".equals(sort), Color.rgb(85, 197, 138), new ServiceAction(4, this)));
        sortRow.addView(makeToggleButton("DIST", "distance".equals(sort), Color.rgb(255, 190, 55), new ServiceAction(5, this)));
        panel.addView(sortRow);
        // Filter controls appear only for the spawns kind with canFilter set. Any rules replace
        // the flag toggles with one button that points to the app. ALL is selected when none of
        // the four flags is set.
        if (canFilter && "spawns".equals(feedKind)) {
            LinearLayout filterRow = new LinearLayout(this);
            filterRow.setOrientation(LinearLayout.HORIZONTAL);
            filterRow.setPadding(0, dp(5), 0, 0);
            JSONArray rules = settings.optJSONArray("rules");
            int ruleCount;
            if (rules != null) {
                ruleCount = rules.length();
            } else {
                ruleCount = 0;
            }
            if (ruleCount > 0) {
                filterRow.addView(makeButton(ruleCount + " Pok\u00e9mon rules \u2022 edit in app", new ServiceAction(6, this)));
            } else {
                boolean anyFlag = false;
                for (String key : Arrays.asList("hundo", "little", "great", "ultra")) {
                    if (settings.optBoolean(key, false)) {
                        anyFlag = true;
                        break;
                    }
                }
                filterRow.addView(makeToggleButton("ALL", !anyFlag, Color.rgb(130, 140, 150), new ServiceAction(7, this)));
                filterRow.addView(makeToggleButton("100", settings.optBoolean("hundo"), Color.rgb(255, 64, 93), new ServiceAction(8, this)));
                filterRow.addView(makeToggleButton("LL", settings.optBoolean("little"), Color.rgb(168, 85, 247), new ServiceAction(9, this)));
                filterRow.addView(makeToggleButton("GL", settings.optBoolean("great"), Color.rgb(40, 167, 255), new ServiceAction(10, this)));
                filterRow.addView(makeToggleButton("UL", settings.optBoolean("ultra"), Color.rgb(255, 190, 55), new ServiceAction(11, this)));
            }
            panel.addView(filterRow);
        }
        LinearLayout actionRow = new LinearLayout(this);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setPadding(0, dp(5), 0, 0);
        // The tap-mode button is always drawn selected, and its label shows the current mode: COPY
        // or TP.
        boolean copyMode = "copy".equals(settings.optString("tapAction", "teleport"));
        String tapLabel = copyMode ? "COPY" : "TP";
        int tapColor = Color.rgb(187, 103, 255);
        TapActionListener tapToggle = new TapActionListener(this, copyMode);
        actionRow.addView(makeToggleButton(tapLabel, true, tapColor, tapToggle));
        actionRow.addView(makeButton("Set cooldown", new ServiceAction(12, this)));
        panel.addView(actionRow);
        LinearLayout controlRow = new LinearLayout(this);
        controlRow.setOrientation(LinearLayout.HORIZONTAL);
        controlRow.setPadding(0, dp(5), 0, 0);
        controlRow.addView(makeButton("App", new ServiceAction(0, this)));
        controlRow.addView(makeButton("Hide", new ServiceAction(1, this)));
        controlRow.addView(makeButton("Stop", new ServiceAction(2, this)));
        panel.addView(controlRow);
        WindowManager.LayoutParams anchor = this.bubbleParams;
        // The panel is built before this check. With no bubble it is never added, and
        // settingsPanel stays null.
        if (anchor == null) {
            return;
        }
        int panelWidth = dp(248);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        boolean onLeft = anchor.x < widthPixels / 2;
        WindowManager.LayoutParams params = overlayLayoutParams(panelWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // FLAG_WATCH_OUTSIDE_TOUCH
        params.flags |= 0x40000;
        params.gravity = 8388659;
        int x = anchor.x;
        int panelX;
        // The panel opens 7 dp beside the bubble, on the side facing the screen centre.
        if (onLeft) {
            int bubbleRight = x + anchor.width;
            panelX = dp(7) + bubbleRight;
        } else {
            panelX = x - panelWidth - dp(7);
        }
        params.x = panelX;
        // For example, on a 2000 px tall screen at density 2, y is limited to the range 16 to
        // 1550. A bubble at 1800 ends up at 1550, and one at 4 ends up at 16.
        params.y = RangesKt.coerceIn(anchor.y, dp(8), heightPixels - dp(225));
        windowManager.addView(panel, params);
        settingsPanel = panel;
    }

    public final void onSpawnTapped(OverlaySpawn spawn) {
        double lat = spawn.lat;
        double lng = spawn.lng;
        // Uses Java's default double text, such as "1.5,-2.25", unlike the fixed six decimals of
        // formatCoords.
        String coords = lat + "," + lng;
        if ("copy".equals(settings.optString("tapAction", "teleport"))) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
            clipboard.setPrimaryClip(ClipData.newPlainText("Pokemon coordinates", coords));
            Toast.makeText(this, "Coordinates copied", Toast.LENGTH_SHORT).show();
        } else {
            // Records the time and position of the last teleport. cooldownOrigin and
            // setCooldownOrigin fall back to these keys.
            preferences.edit().putLong("last_teleport_at", System.currentTimeMillis())
                    .putString("last_teleport_lat", String.valueOf(lat)).putString("last_teleport_lng", String.valueOf(lng))
                    .apply();
            // Opens a VIEW intent for a link made of a fixed prefix and the coordinates, in a new
            // task because a service has no task of its own.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://pk.md/".concat(coords)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Throwable e) {
                // No handler for the link: fall back to a geo: intent.
                Intent fallback = new Intent("android.intent.action.VIEW", Uri.parse("geo:0,0?q=".concat(coords)));
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(fallback);
            }
        }
        // autoRemove defaults to true, so a tapped entry is dismissed unless the setting turns
        // this off.
        if (settings.optBoolean("autoRemove", true)) {
            dismissSpawn(spawn);
        }
    }

    /**
     * The toggle action mirrors the hidden state: it shows Show with the SHOW action while hidden,
     * and Hide otherwise. The content text counts visibleSpawns at build time.
     */
    public final Notification buildNotification() {
        boolean isHidden = this.hidden;
        String toggleAction = isHidden ? "com.pokehub.coordinates.overlay.SHOW" : "com.pokehub.coordinates.overlay.HIDE";
        String toggleLabel = isHidden ? "Show" : "Hide";
        int toggleIcon = isHidden ? android.R.drawable.ic_menu_view : android.R.drawable.ic_menu_close_clear_cancel;
        Notification.Builder builder;
        // On API 26 and later the builder needs the channel that onCreate creates.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = NotificationHelper.newNotificationBuilder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_map).setContentTitle("GeoDex " + kindLabel() + " overlay")
                .setContentText(visibleSpawns.size() + " available " + kindLabel()).setOngoing(true).setOnlyAlertOnce(true)
                .setCategory("service").setContentIntent(pendingIntent(1, "com.pokehub.coordinates.overlay.SETTINGS", true))
                .addAction(toggleIcon, toggleLabel, pendingIntent(2, toggleAction, false))
                .addAction(android.R.drawable.ic_menu_preferences, "Settings",
                        pendingIntent(3, "com.pokehub.coordinates.overlay.SETTINGS", true))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop",
                        pendingIntent(4, "com.pokehub.coordinates.overlay.STOP", false));
        return builder.build();
    }

    public final TextView makeButton(String text, Function0 action) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(10.0F);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(new DelegatingClickListener(action, 0));
        view.setBackground(roundedBackground(Color.rgb(37, 51, 67), Color.rgb(70, 91, 112), dp(1), dp(8)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(31), 1.0F);
        params.setMarginStart(dp(2));
        params.setMarginEnd(dp(2));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * A permission result other than 0 (granted) returns null before the location service is
     * touched.
     */
    public final Pair<Double, Double> lastKnownLocation() {
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService("location");
        List<String> providers = manager.getProviders(true);
        ArrayList<Location> locations = new ArrayList<>();
        // Each enabled provider is asked for its cached fix. A provider that throws is skipped, so
        // one failure cannot prevent a result.
        for (String provider : providers) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (Throwable e) {
                location = null;
            }
            if (location != null) {
                locations.add(location);
            }
        }
        // Newest fix across all enabled providers.
        Location newest = null;
        for (Location location : locations) {
            if (newest == null || newest.getTime() < location.getTime()) {
                newest = location;
            }
        }
        if (newest != null) {
            return new Pair<>(newest.getLatitude(), newest.getLongitude());
        }
        return null;
    }

    /**
     * Has the same structure as makeButton, but is 34 dp tall with its own colours.
     */
    public final TextView makeControllerButton(String text, Function0 action) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(10.0F);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackground(roundedBackground(Color.rgb(34, 51, 68), Color.rgb(70, 92, 114), dp(1), dp(8)));
        view.setOnClickListener(new DelegatingClickListener(action, 2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(34), 1.0F);
        params.setMarginStart(dp(2));
        params.setMarginEnd(dp(2));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Closes any detail window, records the id, removes every matching entry from both lists and
     * redraws. The id is saved before the lists change, so a later full start filters the entry
     * out as well.
     */
    public final void dismissSpawn(OverlaySpawn spawn) {
        removeDetail();
        String id = spawn.spawnId;
        LinkedHashSet<String> ids = dismissedIds;
        ids.add(id);
        // A fresh copy, so the preferences see a changed value and write it out.
        preferences.edit().putStringSet("dismissed_ids", new LinkedHashSet<>(ids)).apply();
        // Each list gets a removal predicate built from the dismissed entry.
        CollectionsKt.removeAll(allSpawns, new SpawnIdPredicate(spawn, 0));
        CollectionsKt.removeAll(visibleSpawns, new SpawnIdPredicate(spawn, 1));
        refreshViews();
        Toast.makeText(this, spawn.name.concat(" dismissed"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts dp to pixels by display density; for example, 46 dp at density 2.0 is 92.0 before
     * MathKt.roundToInt.
     */
    public final int dp(int value) {
        return MathKt.roundToInt(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Any kind other than the three named ones, including spawns, maps to "Spawns".
     */
    public final String kindLabel() {
        switch (feedKind) {
            case "rockets":
                return "Rockets";
            case "maxBattles":
                return "Max Battles";
            case "raids":
                return "Raids";
            default:
                return "Spawns";
        }
    }

    /**
     * Upper-case short forms for the label window, with the same default as kindLabel.
     */
    public final String kindLabelUpper() {
        switch (feedKind) {
            case "rockets":
                return "ROCKETS";
            case "maxBattles":
                return "MAX";
            case "raids":
                return "RAIDS";
            default:
                return "SPAWNS";
        }
    }

    /**
     * Parses entries in the feed's snake_case format, which differs from the camelCase format that
     * onStartCommand reads. An entry that throws while being parsed is dropped, and the loop
     * returns as soon as tierLimit entries are collected.
     */
    public final ArrayList<OverlaySpawn> parseFeed(JSONArray array) {
        ArrayList<OverlaySpawn> list = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            OverlaySpawn spawn;
            try {
                // A missing pvp_rank_matches array counts as empty, so the entry is still kept.
                JSONArray matches = object.optJSONArray("pvp_rank_matches");
                if (matches == null) {
                    matches = new JSONArray();
                }
                ArrayList<PvpDetail> pvp = new ArrayList<>();
                int matchCount = matches.length();
                for (int m = 0; m < matchCount; m++) {
                    JSONObject match = matches.optJSONObject(m);
                    if (match == null) {
                        continue;
                    }
                    String displayRank = a_2.stringOrEmpty(match.opt("display_rank"));
                    // When parseLeague returns null, that match is left out of the pvp list.
                    String label = AppUtils.parseLeague(displayRank, a_2.stringOrEmpty(match.opt("league")));
                    if (label == null) {
                        continue;
                    }
                    // The match's own name is used first, then its evolution, then the entry's
                    // name.
                    String pokemon = a_2.stringOrEmpty(match.opt("pokemon"));
                    if (StringsKt.isBlank(pokemon)) {
                        pokemon = a_2.stringOrEmpty(match.opt("evolution"));
                        if (StringsKt.isBlank(pokemon)) {
                            pokemon = a_2.stringOrEmpty(object.opt("pokemon_name"));
                        }
                    }
                    boolean eligible = match.optBoolean("eligible");
                    // Rank number after "R" or "#", e.g. "R12" or "#3".
                    Pattern pattern = Pattern.compile("(?:R|#)\\s*(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                    Matcher matcher = pattern.matcher(displayRank);
                    Integer rank = null;
                    // The first match decides the rank. "R12" gives 12, "#3" gives 3, and text
                    // with neither marker leaves the rank null.
                    if (matcher.find(0)) {
                        String digits = matcher.group(1);
                        if (digits != null) {
                            rank = StringsKt.toIntOrNull(digits);
                        }
                    }
                    List notes = a_2.stringList(match.optJSONArray("notes"));
                    pvp.add(new PvpDetail(label, eligible, rank, pokemon, notes));
                }
                String iv = a_2.stringOrEmpty(object.opt("iv"));
                String baseName = a_2.stringOrEmpty(object.opt("pokemon_name"));
                if (StringsKt.isBlank(baseName)) {
                    baseName = "Pokemon";
                }
                StringBuilder builder = new StringBuilder();
                builder.append(baseName);
                String formName = a_2.stringOrEmpty(object.opt("form_name"));
                // A form name that is blank, "0" or "normal" in any case is left out. The name
                // reads "Base (Form) (Costume)" when both form and costume are present.
                if (StringsKt.isBlank(formName) || formName.equals("0") || formName.equalsIgnoreCase("normal")) {
                    formName = null;
                }
                if (formName != null) {
                    builder.append(" (" + formName + ")");
                }
                String costume = a_2.stringOrEmpty(object.opt("costume_description"));
                if (StringsKt.isBlank(costume) || costume.equals("0")) {
                    costume = null;
                }
                if (costume != null) {
                    builder.append(" (" + costume + ")");
                }
                String name = builder.toString();
                // A missing id, lat, lng or despawn_at throws, and the whole entry is dropped in
                // the catch.
                String id = object.getString("id");
                int pokemonId = object.optInt("pokemon_id");
                Integer formId = StringsKt.toIntOrNull(a_2.stringOrEmpty(object.opt("form")));
                // Form and costume ids that do not parse, or that are 0 or below, become null.
                if (formId == null || formId.intValue() <= 0) {
                    formId = null;
                }
                Integer costumeId = StringsKt.toIntOrNull(a_2.stringOrEmpty(object.opt("costume")));
                if (costumeId == null || costumeId.intValue() <= 0) {
                    costumeId = null;
                }
                String gender = a_2.stringOrEmpty(object.opt("gender"));
                String level = a_2.stringOrEmpty(object.opt("level"));
                String cp = a_2.stringOrEmpty(object.opt("cp"));
                Double cpValue = StringsKt.toDoubleOrNull(cp);
                // CP is kept only when it parses as a positive number. "0", "" or "abc" all end up
                // as "".
                if (!((cpValue != null ? cpValue.doubleValue() : 0.0) > 0.0)) {
                    cp = null;
                }
                if (cp == null) {
                    cp = "";
                }
                double lat = object.getDouble("lat");
                double lng = object.getDouble("lng");
                // Instant.parse needs ISO-8601 instant text, and any other format drops the entry.
                long despawnAt = Instant.parse(object.getString("despawn_at")).toEpochMilli();
                // The hundo flag is derived from the IV text, which must match one of these four
                // spellings exactly.
                boolean hundo = Arrays.asList("15/15/15", "100", "100.0", "100.00").contains(iv);
                // Feed entries always get the spawns kind and empty strings for subtitle, tag,
                // asset path, city, filter level and type key.
                spawn = new OverlaySpawn(id, pokemonId, formId, costumeId, baseName, name, gender, iv, level, cp, lat, lng,
                        despawnAt, hundo, pvp, "spawns", "", "", "", "", "", "");
            } catch (Throwable e) {
                spawn = null;
            }
            if (spawn != null) {
                list.add(spawn);
                if (list.size() >= tierLimit) {
                    return list;
                }
            }
        }
        return list;
    }

    /**
     * Hit test against a circle of radius 58 dp, centred horizontally and 62 dp above the screen
     * bottom. 62 is the target's 28 dp offset plus half of its 68 dp size.
     */
    public final boolean isOverCloseTarget(float x, float y) {
        if (closeTarget == null) {
            return false;
        }
        return (float) Math.hypot(x - getResources().getDisplayMetrics().widthPixels / 2.0F,
                y - ((float) getResources().getDisplayMetrics().heightPixels - dp(62))) <= dp(58);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through
        // onStartCommand intents.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService("window");
        // Dismissed ids are loaded here, so they carry over between runs of the service.
        SharedPreferences sharedPreferences = getSharedPreferences("spawn_overlay_native", MODE_PRIVATE);
        preferences = sharedPreferences;
        Set<String> empty = Collections.emptySet();
        Set<String> stored = sharedPreferences.getStringSet("dismissed_ids", empty);
        // Ids stored by earlier runs are restored before any start intent is handled.
        dismissedIds.addAll(stored != null ? stored : empty);
        if (Build.VERSION.SDK_INT >= 26) {
            // Created before any startForeground. Low importance keeps the ongoing notification
            // quiet.
            NotificationChannel channel = new NotificationChannel(channelId, "GeoDex overlay", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Keeps the user-started GeoDex overlay active.");
            channel.setShowBadge(false);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public final void onDestroy() {
        // Uses the same teardown as stopOverlay, but also stops the executors with shutdownNow,
        // which interrupts running sprite loads.
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        imageExecutor.shutdownNow();
        networkExecutor.shutdownNow();
        running = false;
        currentSettings = null;
        currentKind = null;
        super.onDestroy();
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it. Control actions act only on the current state. START, a null intent, or a null
     * action all run the full setup below.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action != null) {
            switch (action) {
                case "com.pokehub.coordinates.overlay.SET_COOLDOWN":
                    setCooldownOrigin();
                    return START_NOT_STICKY;
                case "com.pokehub.coordinates.overlay.SETTINGS":
                    openApp();
                    return START_NOT_STICKY;
                case "com.pokehub.coordinates.overlay.HIDE":
                    hidden = true;
                    // Removes the bubble and label as well as the lists. SHOW rebuilds them
                    // through refreshViews.
                    removeAllViews();
                    // The notification is posted again so that its toggle button switches to Show.
                    getSystemService(NotificationManager.class).notify(notificationId, buildNotification());
                    return START_NOT_STICKY;
                case "com.pokehub.coordinates.overlay.SHOW":
                    hidden = false;
                    // refreshViews recreates the bubble at the position saved under controller_x
                    // and controller_y.
                    refreshViews();
                    getSystemService(NotificationManager.class).notify(notificationId, buildNotification());
                    return START_NOT_STICKY;
                case "com.pokehub.coordinates.overlay.STOP":
                    stopOverlay();
                    return START_NOT_STICKY;
                case "com.pokehub.coordinates.overlay.START":
                    break;
                default:
                    // Unknown actions are ignored and change no state.
                    return START_NOT_STICKY;
            }
        }
        String spawnsJson = "[]";
        // Without permission to draw overlays, no window could be added, so the service stops
        // before parsing anything.
        if (!Settings.canDrawOverlays(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        generation += 1L;
        if (intent != null) {
            // When the extra is absent, feedUrl keeps its value from the previous start.
            String url = intent.getStringExtra("feedUrl");
            if (url != null) {
                feedUrl = url;
            }
        }
        String kind = intent != null ? intent.getStringExtra("feedKind") : null;
        // Kinds outside the allowed four, or a missing kind, become "spawns". For example, "eggs"
        // becomes "spawns".
        if (kind == null || !Arrays.asList("spawns", "rockets", "raids", "maxBattles").contains(kind)) {
            kind = "spawns";
        }
        feedKind = kind;
        currentKind = kind;
        List<String> urls;
        try {
            String urlsJson;
            if (intent == null || (urlsJson = intent.getStringExtra("feedUrls")) == null) {
                urlsJson = "[]";
            }
            JSONArray array = new JSONArray(urlsJson);
            ArrayList<String> accepted = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String url = array.optString(i);
                // Only feed URLs on the asset host are accepted.
                if (url.startsWith("https://assets-v2.pgtools.net/")) {
                    accepted.add(url);
                }
            }
            urls = accepted;
        } catch (Throwable e) {
            urls = Collections.emptyList();
        }
        feedUrls = urls;
        if (intent != null) {
            String token = intent.getStringExtra("bearerToken");
            if (token != null) {
                bearerToken = token;
            }
        }
        int limit = tierLimit;
        // A missing extra keeps the previous tierLimit, which starts at 5.
        tierLimit = intent != null ? intent.getIntExtra("tierLimit", limit) : limit;
        canFilter = intent != null && intent.getBooleanExtra("canFilter", false);
        JSONObject parsedSettings;
        try {
            String settingsJson;
            if (intent == null || (settingsJson = intent.getStringExtra("settings")) == null) {
                settingsJson = "{}";
            }
            parsedSettings = new JSONObject(settingsJson);
        } catch (Throwable e) {
            parsedSettings = new JSONObject();
        }
        settings = parsedSettings;
        // Storing the 0.75 default makes saved and published settings carry an explicit scale.
        if (!settings.has("scale")) {
            try {
                settings.put("scale", 0.75);
            } catch (JSONException e) {
                // org.json rejects only non-finite doubles in put, so this branch is not reached
                // with 0.75.
                throw new IllegalStateException(e);
            }
        }
        currentSettings = settings.toString();
        if (intent != null) {
            String extra = intent.getStringExtra("spawns");
            if (extra != null) {
                spawnsJson = extra;
            }
        }
        JSONArray spawnArray;
        try {
            spawnArray = new JSONArray(spawnsJson);
        } catch (Throwable e) {
            spawnArray = new JSONArray();
        }
        ArrayList<OverlaySpawn> parsed = new ArrayList<>();
        int count = spawnArray.length();
        // Entries here use camelCase keys. An entry that is not an object, or that throws, is
        // dropped.
        for (int i = 0; i < count; i++) {
            JSONObject item = spawnArray.optJSONObject(i);
            OverlaySpawn spawn;
            if (item != null) {
                try {
                    String id = item.getString("id");
                    int pokemonId = item.optInt("pokemonId", 0);
                    Integer form = StringsKt.toIntOrNull(a_2.stringOrEmpty(item.opt("formId")));
                    Integer formId = form != null && form.intValue() > 0 ? form : null;
                    Integer costume = StringsKt.toIntOrNull(a_2.stringOrEmpty(item.opt("costumeId")));
                    Integer costumeId = costume != null && costume.intValue() > 0 ? costume : null;
                    String baseName = a_2.stringOrEmpty(item.opt("baseName"));
                    // When baseName is blank it comes from the name with its suffix cut off, so
                    // "Name (Form)" gives "Name". If that is blank too, it becomes "Pokemon".
                    if (StringsKt.isBlank(baseName)) {
                        // Fall back to the display name without its "(...)" suffix.
                        baseName = a_2.stringOrEmpty(item.opt("name"));
                        int paren = StringsKt.indexOf(baseName, " (", 0, false);
                        if (paren != -1) {
                            baseName = baseName.substring(0, paren);
                        }
                        if (StringsKt.isBlank(baseName)) {
                            baseName = "Pokemon";
                        }
                    }
                    String rawName = a_2.stringOrEmpty(item.opt("name"));
                    String name = StringsKt.isBlank(rawName) ? "Pokemon" : rawName;
                    String gender = a_2.stringOrEmpty(item.opt("gender"));
                    String iv = a_2.stringOrEmpty(item.opt("iv"));
                    String level = a_2.stringOrEmpty(item.opt("level"));
                    String cp = a_2.stringOrEmpty(item.opt("cp"));
                    Double cpValue = StringsKt.toDoubleOrNull(cp);
                    if (!((cpValue != null ? cpValue.doubleValue() : 0.0) > 0.0)) {
                        cp = null;
                    }
                    if (cp == null) {
                        cp = "";
                    }
                    double lat = item.getDouble("lat");
                    double lng = item.getDouble("lng");
                    long despawnAt = Instant.parse(item.getString("despawnAt")).toEpochMilli();
                    // Unlike parseFeed, hundo is taken as a ready-made boolean, and the pvp
                    // entries come from AppUtils.parsePvpEntries.
                    boolean hundo = item.optBoolean("hundo");
                    ArrayList pvp = AppUtils.parsePvpEntries(item);
                    String rawKind = a_2.stringOrEmpty(item.opt("kind"));
                    String spawnKind = StringsKt.isBlank(rawKind) ? "spawns" : rawKind;
                    String subtitle = a_2.stringOrEmpty(item.opt("subtitle"));
                    String tag = a_2.stringOrEmpty(item.opt("tag"));
                    String assetPath = a_2.stringOrEmpty(item.opt("assetPath"));
                    String city = a_2.stringOrEmpty(item.opt("city"));
                    String filterLevel = a_2.stringOrEmpty(item.opt("filterLevel"));
                    String typeKey = a_2.stringOrEmpty(item.opt("typeKey"));
                    spawn = new OverlaySpawn(id, pokemonId, formId, costumeId, baseName, name, gender, iv, level, cp, lat,
                            lng, despawnAt, hundo, pvp, spawnKind, subtitle, tag, assetPath, city, filterLevel, typeKey);
                } catch (Throwable e) {
                    spawn = null;
                }
            } else {
                spawn = null;
            }
            if (spawn != null) {
                parsed.add(spawn);
            }
        }
        // Dismissed ids are removed before the cut, so they do not use up places under tierLimit.
        ArrayList<OverlaySpawn> fresh = new ArrayList<>();
        for (OverlaySpawn spawn : parsed) {
            if (!dismissedIds.contains(spawn.spawnId)) {
                fresh.add(spawn);
            }
        }
        List<OverlaySpawn> limited = CollectionsKt.take(fresh, tierLimit);
        allSpawns = new ArrayList<>(limited);
        running = true;
        hidden = false;
        listVisible = true;
        // The notification is built before refreshViews, so its count reflects visibleSpawns from
        // before this start.
        startForeground(notificationId, buildNotification());
        refreshViews();
        // Removing the callbacks before posting keeps a repeated START from running two copies of
        // each task.
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(tickTask);
        handler.post(refreshTask);
        handler.post(tickTask);
        return START_NOT_STICKY;
    }

    // Saved cooldown origin, else the device location (if chosen and allowed), else the last teleport.
    public final Pair<Double, Double> cooldownOrigin() {
        String latText = preferences.getString("cooldown_origin_lat", null);
        Double lat;
        if (latText != null) {
            lat = StringsKt.toDoubleOrNull(latText);
        } else {
            lat = null;
        }
        String lngText = preferences.getString("cooldown_origin_lng", null);
        Double lng;
        if (lngText != null) {
            lng = StringsKt.toDoubleOrNull(lngText);
        } else {
            lng = null;
        }
        if (lat != null && lng != null) {
            return new Pair<>(lat, lng);
        }
        // The device fix is used only when locationSource is "device" and permission is granted.
        // The default, lastTeleport, skips straight to the teleport keys.
        if ("device".equals(settings.optString("locationSource", "lastTeleport"))
                && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) {
            Pair<Double, Double> device = lastKnownLocation();
            if (device != null) {
                return device;
            }
        }
        String teleportLatText = preferences.getString("last_teleport_lat", null);
        Double teleportLat;
        if (teleportLatText != null) {
            teleportLat = StringsKt.toDoubleOrNull(teleportLatText);
        } else {
            teleportLat = null;
        }
        String teleportLngText = preferences.getString("last_teleport_lng", null);
        Double teleportLng;
        if (teleportLngText != null) {
            teleportLng = StringsKt.toDoubleOrNull(teleportLngText);
        } else {
            teleportLng = null;
        }
        return teleportLat != null && teleportLng != null ? new Pair<>(teleportLat, teleportLng) : null;
    }

    public final float overlayAlpha() {
        // Opacity defaults to 0.92 with a floor of 0.5 and no upper bound. For example, 0.3
        // becomes 0.5.
        return RangesKt.coerceAtLeast((float) settings.optDouble("opacity", 0.92), 0.5F);
    }

    public final void openApp() {
        // Nothing happens when the package has no launch intent.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
            launchIntent.addFlags(805306368);
            startActivity(launchIntent);
        }
    }

    public final int remainingCooldownMinutes(double distanceKm) {
        // Example: 30 km needs 18 minutes. A start 7 minutes ago leaves 11, and one 25 minutes ago
        // gives −7, which is clamped to 0.
        int total = cooldownMinutesFor(distanceKm);
        long startedAt = preferences.getLong("cooldown_started_at", 0L);
        if (startedAt <= 0L) {
            return total;
        }
        long elapsedMinutes = (System.currentTimeMillis() - startedAt) / 60000L;
        // A start time in the future counts as 0 minutes elapsed, so the full time remains.
        int remaining = total - (int) (elapsedMinutes >= 0L ? elapsedMinutes : 0L);
        return remaining < 0 ? 0 : remaining;
    }

    /**
     * Each removal swallows errors, so a view that is already detached does not stop the rest.
     * Fields are nulled either way, so later adds start fresh.
     */
    public final void removeAllViews() {
        removePanel();
        removeSettingsPanel();
        removeDetail();
        removeCloseTarget();
        TextView label = this.labelView;
        if (label != null) {
            try {
                windowManager.removeView(label);
            } catch (Throwable e) {
            }
        }
        this.labelView = null;
        labelParams = null;
        ImageView bubble = this.bubbleView;
        if (bubble != null) {
            try {
                windowManager.removeView(bubble);
            } catch (Throwable e) {
            }
        }
        this.bubbleView = null;
        bubbleParams = null;
    }

    public final void removeCloseTarget() {
        TextView target = this.closeTarget;
        if (target != null) {
            try {
                windowManager.removeView(target);
            } catch (Throwable e) {
            }
        }
        this.closeTarget = null;
    }

    public final void removeSettingsPanel() {
        LinearLayout panel = this.settingsPanel;
        if (panel != null) {
            try {
                windowManager.removeView(panel);
            } catch (Throwable e) {
            }
        }
        this.settingsPanel = null;
    }

    /**
     * The detail runnable is cancelled first, so it cannot write to a view that is about to be
     * detached.
     */
    public final void removeDetail() {
        OverlayTimerTask runnable = detailRunnable;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        detailRunnable = null;
        detailCooldownText = null;
        LinearLayout detail = detailView;
        if (detail != null) {
            try {
                windowManager.removeView(detail);
            } catch (Throwable e) {
            }
        }
        detailView = null;
    }

    public final void removePanel() {
        LinearLayout list = this.listView;
        if (list != null) {
            try {
                windowManager.removeView(list);
            } catch (Throwable e) {
            }
        }
        this.listView = null;
        listParams = null;
    }

    /**
     * Runs the full pipeline: choose the source list, apply the kind-specific filters, drop
     * expired and dismissed entries, sort, trim to tierLimit, then rebuild the windows. It does
     * nothing while hidden or without permission to draw overlays.
     */
    public final void refreshViews() {
        if (hidden || !Settings.canDrawOverlays(this)) {
            return;
        }
        List<OverlaySpawn> list = allSpawns;
        // For kinds other than spawns, the type filter applies whenever pgOverlayType is
        // non-blank, even when canFilter is false.
        if (!"spawns".equals(feedKind)) {
            String overlayType = settings.optString("pgOverlayType");
            if (!StringsKt.isBlank(overlayType)) {
                ArrayList<OverlaySpawn> typed = new ArrayList<>();
                for (OverlaySpawn spawn : list) {
                    if (spawn.typeKey.equals(overlayType)) {
                        typed.add(spawn);
                    }
                }
                list = typed;
            }
            if (canFilter) {
                // The query is trimmed and lower-cased. An empty query keeps everything, and
                // otherwise an entry must contain it in its name or its subtitle.
                String query = StringsKt.trim(settings.optString("pgQuery")).toString().toLowerCase(Locale.ROOT);
                String city = settings.optString("pgCity", "All");
                String level = settings.optString("pgLevel", "All");
                ArrayList<OverlaySpawn> filtered = new ArrayList<>();
                for (OverlaySpawn spawn : list) {
                    if (query.length() != 0) {
                        String name = spawn.name.toLowerCase(Locale.ROOT);
                        if (!StringsKt.contains(name, query, false)) {
                            String subtitle = spawn.subtitle.toLowerCase(Locale.ROOT);
                            if (!StringsKt.contains(subtitle, query, false)) {
                                continue;
                            }
                        }
                    }
                    // When a city is chosen, entries with a blank city are dropped. The test
                    // checks whether the chosen city text contains the entry's city, so a choice
                    // of "north bay" keeps an entry whose city is "bay".
                    if (!"All".equals(city)) {
                        if (StringsKt.isBlank(spawn.city)) {
                            continue;
                        }
                        String wanted = city.toLowerCase(Locale.ROOT);
                        String spawnCity = spawn.city.toLowerCase(Locale.ROOT);
                        if (!StringsKt.contains(wanted, spawnCity, false)) {
                            continue;
                        }
                    }
                    // The level must equal the entry's filterLevel exactly unless it is "All".
                    if (!"All".equals(level) && !spawn.filterLevel.equals(level)) {
                        continue;
                    }
                    filtered.add(spawn);
                }
                list = filtered;
            }
        } else if (canFilter) {
            JSONArray rules = settings.optJSONArray("rules");
            // With rules, an entry passes when some rule names it, matching the full name or the
            // base name in any case, and that rule's target is met. Rules are tried until one
            // passes.
            if (rules != null && rules.length() > 0) {
                // A spawn passes if any rule names it and its target is met.
                ArrayList<OverlaySpawn> matched = new ArrayList<>();
                for (OverlaySpawn spawn : list) {
                    boolean passes = false;
                    int ruleCount = rules.length();
                    for (int r = 0; r < ruleCount && !passes; r++) {
                        JSONObject rule = rules.optJSONObject(r);
                        if (rule == null) {
                            continue;
                        }
                        String pokemon = a_2.stringOrEmpty(rule.opt("pokemon")).toLowerCase(Locale.ROOT);
                        if (pokemon.length() <= 0) {
                            continue;
                        }
                        if (!spawn.name.toLowerCase(Locale.ROOT).equals(pokemon)
                                && !spawn.baseName.toLowerCase(Locale.ROOT).equals(pokemon)) {
                            continue;
                        }
                        String target = rule.optString("target", "any");
                        // For example, a rule with target "great" needs GL eligibility, and an
                        // unknown or missing target passes any entry the rule names.
                        switch (target) {
                            case "little":
                                passes = spawn.isPvpEligible("LL");
                                break;
                            case "great":
                                passes = spawn.isPvpEligible("GL");
                                break;
                            case "hundo":
                                passes = spawn.hundo;
                                break;
                            case "ultra":
                                passes = spawn.isPvpEligible("UL");
                                break;
                            default:
                                passes = true;
                                break;
                        }
                    }
                    if (passes) {
                        matched.add(spawn);
                    }
                }
                list = matched;
            } else {
                // Without rules, one optional name and the four flags filter the list. Flags are
                // combined with OR, so with hundo and great set, an entry that is GL eligible but
                // not a hundo still passes.
                String pokemon = a_2.stringOrEmpty(settings.optString("pokemon", "")).toLowerCase(Locale.ROOT);
                boolean anyFlag = false;
                for (String key : Arrays.asList("hundo", "little", "great", "ultra")) {
                    if (settings.optBoolean(key, false)) {
                        anyFlag = true;
                        break;
                    }
                }
                ArrayList<OverlaySpawn> filtered = new ArrayList<>();
                for (OverlaySpawn spawn : list) {
                    boolean nameMatches = pokemon.length() == 0
                            || spawn.name.toLowerCase(Locale.ROOT).equals(pokemon)
                            || spawn.baseName.toLowerCase(Locale.ROOT).equals(pokemon);
                    boolean flagMatches = !anyFlag
                            || (settings.optBoolean("hundo") && spawn.hundo)
                            || (settings.optBoolean("little") && spawn.isPvpEligible("LL"))
                            || (settings.optBoolean("great") && spawn.isPvpEligible("GL"))
                            || (settings.optBoolean("ultra") && spawn.isPvpEligible("UL"));
                    if (nameMatches && flagMatches) {
                        filtered.add(spawn);
                    }
                }
                list = filtered;
            }
        }
        ArrayList<OverlaySpawn> active = new ArrayList<>();
        for (OverlaySpawn spawn : list) {
            // Entries whose despawn time has passed are dropped here each time, even though
            // allSpawns still holds them.
            if (spawn.despawnAt > System.currentTimeMillis() && !dismissedIds.contains(spawn.spawnId)) {
                active.add(spawn);
            }
        }
        String sort = settings.optString("sort", "despawn");
        // "distance" and "cooldown" use OriginComparator with 0 and 1. Any other value, including
        // the default "despawn", uses SpawnFieldComparator.
        List<OverlaySpawn> sorted = "distance".equals(sort) ? CollectionsKt.sortedWith(active, new OriginComparator(this, 0))
                : "cooldown".equals(sort) ? CollectionsKt.sortedWith(active, new OriginComparator(this, 1))
                : CollectionsKt.sortedWith(active, new SpawnFieldComparator(1));
        List<OverlaySpawn> limited = CollectionsKt.take(sorted, tierLimit);
        visibleSpawns = new ArrayList<>(limited);
        int count = visibleSpawns.size();
        ImageView bubble = this.bubbleView;
        // An existing bubble keeps its window and position, and only its alpha and description
        // change.
        if (bubble != null) {
            bubble.setAlpha(overlayAlpha());
            bubble.setContentDescription(count + " available " + kindLabel());
        } else {
            int size = dp(46);
            ImageView view = new ImageView(this);
            // The logo is read from bundled assets, with the launcher icon used if it cannot be
            // read.
            try (InputStream stream = getAssets().open("flutter_assets/assets/logo.png")) {
                view.setImageBitmap(BitmapFactory.decodeStream(stream));
            } catch (Throwable e) {
                view.setImageResource(R.mipmap.ic_launcher);
            }
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setPadding(0, 0, 0, 0);
            view.setAlpha(overlayAlpha());
            view.setElevation(dp(8));
            view.setBackground(null);
            view.setContentDescription(count + " available " + kindLabel());
            view.setOnClickListener(new OverlayClickListener(this, 0));
            view.setOnLongClickListener(new OverlayLongClickListener(this));
            int x = preferences.getInt("controller_x", 0);
            // The position comes from the saved controller_x and controller_y, defaulting to 0 and
            // 180 dp.
            int y = preferences.getInt("controller_y", dp(180));
            WindowManager.LayoutParams params = overlayLayoutParams(size, size);
            params.gravity = 8388659;
            params.x = x;
            params.y = y;
            Ref.FloatRef touchX = new Ref.FloatRef();
            Ref.FloatRef touchY = new Ref.FloatRef();
            Ref.IntRef startX = new Ref.IntRef();
            Ref.IntRef startY = new Ref.IntRef();
            Ref.BooleanRef moved = new Ref.BooleanRef();
            // The touch listener gets these params and the view, so a drag can move the bubble
            // window.
            view.setOnTouchListener(new OverlayTouchListener(touchX, touchY, startX, params, startY, moved, this, view));
            windowManager.addView(view, params);
            this.bubbleView = view;
            this.bubbleParams = params;
        }
        // The label is always rebuilt, and the old one is removed first so that two labels never
        // exist.
        TextView oldLabel = this.labelView;
        if (oldLabel != null) {
            try {
                windowManager.removeView(oldLabel);
            } catch (Throwable e) {
            }
        }
        WindowManager.LayoutParams anchor = this.bubbleParams;
        if (anchor != null) {
            int width = dp(82);
            TextView view = new TextView(this);
            view.setText(kindLabelUpper());
            view.setTextSize(11.0F);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
            view.setAlpha(overlayAlpha());
            view.setBackground(roundedBackground(Color.rgb(18, 35, 55), Color.rgb(91, 192, 235), dp(1), dp(9)));
            view.setContentDescription(kindLabelUpper().concat(" overlay"));
            view.setOnClickListener(new OverlayClickListener(this, 2));
            boolean onLeft = anchor.x < getResources().getDisplayMetrics().widthPixels / 2;
            WindowManager.LayoutParams params = overlayLayoutParams(width, dp(25));
            params.gravity = 8388659;
            int x = anchor.x;
            // Same side rule as the list: on the right half the label's right edge lines up with
            // the bubble's.
            params.x = !onLeft ? x - width + anchor.width : x;
            int bubbleBottom = anchor.y + anchor.height;
            params.y = dp(3) + bubbleBottom;
            windowManager.addView(view, params);
            this.labelView = view;
            labelParams = params;
        }
        // A rebuild follows the listVisible state, so the list stays closed if the user has
        // collapsed it.
        if (listVisible) {
            showPanel();
        } else {
            removePanel();
        }
    }
}
