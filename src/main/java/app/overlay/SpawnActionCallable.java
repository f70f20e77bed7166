/*
 * Performs one of the detail card's button actions for a spawn, chosen by the action code, and
 * returns Unit. Code 0 copies a multi-line summary to the clipboard. Code 1 copies only the
 * coordinates and may dismiss the spawn. Code 2 or any other value calls onSpawnTapped with
 * tapAction temporarily set to teleport.
 */
package app.overlay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.example.mza_pogo_feed.SpawnOverlayService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SpawnActionCallable implements Function0 {
    public final int action;
    public final SpawnOverlayService service;
    public final OverlaySpawn spawn;

    public SpawnActionCallable(SpawnOverlayService service, OverlaySpawn spawn, int action) {
        this.action = action;
        this.service = service;
        this.spawn = spawn;
    }

    @Override
    public final Object invoke() {
        // Any throwable is rethrown unchanged, without wrapping, so invoke keeps the Function0
        // signature.
        try {
            switch (this.action) {
                case 0: {
                    Context context = this.service;
                    StringBuilder sb = new StringBuilder();
                    sb.append(spawn.name);
                    String gender = spawn.genderSymbol();
                    String genderText = gender.length() > 0 ? gender : null;
                    if (genderText != null) {
                        sb.append(" ".concat(genderText));
                    }
                    // Unlike the card's subtitle, the copy always includes CP, with "-" when
                    // blank: iv 100, level 30 and null cp give "IV 100 • LVL 30 • CP -".
                    if (Intrinsics.areEqual(spawn.kind, "spawns")) {
                        String iv = spawn.iv;
                        String ivText = iv == null || StringsKt.isBlank(iv) ? "-" : iv;
                        String level = spawn.level;
                        String levelText = level == null || StringsKt.isBlank(level) ? "-" : level;
                        String cp = spawn.cp;
                        String cpText = cp == null || StringsKt.isBlank(cp) ? "-" : cp;
                        sb.append("\nIV " + ivText + " • LVL " + levelText + " • CP " + cpText);
                    } else {
                        // Other kinds copy subtitle and tag but no time left.
                        sb.append("\n" + spawn.subtitle + " • " + spawn.tag);
                    }
                    for (PvpDetail pvpDetail : (Iterable<PvpDetail>) spawn.pvpDetails) {
                        sb.append("\n".concat(pvpDetail.describe()));
                    }
                    sb.append("\n".concat(SpawnOverlayService.formatCoords(spawn)));
                    // The pasted text has one line per part: name, stats or subtitle, each PvP
                    // detail, then coordinates.
                    String string = sb.toString();
                    Object systemService = context.getSystemService("clipboard");
                    ClipboardManager clipboardManager = (ClipboardManager) systemService;
                    ClipData clipData = ClipData.newPlainText("Pokemon feed", string);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(context, "Feed copied", Toast.LENGTH_SHORT).show();
                    return Unit.INSTANCE;
                }
                case 1: {
                    String string = SpawnOverlayService.formatCoords(spawn);
                    Object systemService = service.getSystemService("clipboard");
                    ClipboardManager clipboardManager = (ClipboardManager) systemService;
                    ClipData clipData = ClipData.newPlainText("Pokemon coordinates", string);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(service, "Coordinates copied", Toast.LENGTH_SHORT).show();
                    // autoRemove defaults to true when missing, so the spawn is dismissed after
                    // copying unless the setting is explicitly false.
                    if (service.settings.optBoolean("autoRemove", true)) {
                        service.dismissSpawn(spawn);
                    }
                    return Unit.INSTANCE;
                }
                case 2:
                default: {
                    // The previous value is read first, defaulting to teleport when absent; the
                    // restore writes it back explicitly, so an absent key ends up stored as
                    // teleport.
                    String tapAction = service.settings.optString("tapAction", "teleport");
                    try {
                        // While onSpawnTapped runs, settings holds teleport whatever value was
                        // there before.
                        service.settings.put("tapAction", "teleport");
                        service.onSpawnTapped(spawn);
                        return Unit.INSTANCE;
                    } finally {
                        // The old value is restored and settings re-saved even if onSpawnTapped
                        // throws.
                        service.settings.put("tapAction", tapAction);
                        // currentSettings is rewritten from the restored settings on every call,
                        // not only on failure.
                        SpawnOverlayService.currentSettings = service.settings.toString();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // JSONObject.put declares a checked exception; it is rethrown unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave without a throws clause; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
