/*
 * Runs one overlay control action chosen by kind, working on the object held in outer. Kinds 0 to
 * 12 cast outer to SpawnOverlayService and return Unit; the settings actions among them write into
 * settings and then call saveSettings. Any other kind casts outer to ShareHelper and returns a
 * string built from a context's package name. Every throwable, checked or unchecked, propagates
 * unchanged through sneakyThrow.
 */
package app.overlay;

import android.app.NotificationManager;
import android.content.Context;

import kotlin.collections.CollectionsKt;

import com.example.mza_pogo_feed.SpawnOverlayService;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import share.ShareHelper;

/**
 * Small actions run from overlay controls, chosen by kind; the default kind returns
 * the share provider authority.
 */
public final class ServiceAction implements Function0 {
    public final int kind;
    public final Object outer;

    /**
     * The kind must match the type of outer; a mismatch shows up as a ClassCastException when
     * invoke runs, not at construction.
     */
    public ServiceAction(int kind, Object outer) { this.kind = kind; this.outer = outer; }

    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                case 0: {
                    ((SpawnOverlayService) outer).openApp();
                    return Unit.INSTANCE;
                }
                case 1: {
                    SpawnOverlayService service = (SpawnOverlayService) outer;
                    service.hidden = true;
                    service.removeAllViews();
                    // The notification is rebuilt after hidden is set and posted under the same
                    // notificationId, so it replaces the one currently shown.
                    service.getSystemService(NotificationManager.class).notify(service.notificationId, service.buildNotification());
                    return Unit.INSTANCE;
                }
                case 2: {
                    ((SpawnOverlayService) outer).stopOverlay();
                    return Unit.INSTANCE;
                }
                // Kinds 3, 4 and 5 set "sort" to "despawn", "cooldown" and "distance", and each
                // saves immediately.
                case 3: {
                    ((SpawnOverlayService) outer).settings.put("sort", "despawn");
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 4: {
                    ((SpawnOverlayService) outer).settings.put("sort", "cooldown");
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 5: {
                    ((SpawnOverlayService) outer).settings.put("sort", "distance");
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 6: {
                    ((SpawnOverlayService) outer).openApp();
                    return Unit.INSTANCE;
                }
                case 7: {
                    // Clears the four filter flags together and then saves once.
                    java.util.Iterator it = CollectionsKt.listOf(new String[]{"hundo", "little", "great", "ultra"}).iterator();
                    while (it.hasNext()) {
                        ((SpawnOverlayService) outer).settings.put((String) it.next(), false);
                    }
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 8: {
                    ((SpawnOverlayService) outer).settings.put("hundo", !((SpawnOverlayService) outer).settings.optBoolean("hundo"));
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 9: {
                    ((SpawnOverlayService) outer).settings.put("little", !((SpawnOverlayService) outer).settings.optBoolean("little"));
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 10: {
                    ((SpawnOverlayService) outer).settings.put("great", !((SpawnOverlayService) outer).settings.optBoolean("great"));
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 11: {
                    ((SpawnOverlayService) outer).settings.put("ultra", !((SpawnOverlayService) outer).settings.optBoolean("ultra"));
                    ((SpawnOverlayService) outer).saveSettings();
                    return Unit.INSTANCE;
                }
                case 12: {
                    ((SpawnOverlayService) outer).setCooldownOrigin();
                    return Unit.INSTANCE;
                }
                default: {
                    ShareHelper share = (ShareHelper) outer;
                    Context primary = share.primaryContext;
                    // primaryContext is used when present, and fallbackContext only when it is
                    // null. Example: package "a.b" gives "a.b.flutter.share_provider".
                    return (primary == null ? share.fallbackContext : primary).getPackageName() + ".flutter.share_provider";
                }
            }
        } catch (Throwable error) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler this
            // path ends here.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException from JSONObject.put) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
