/*
 * Flips the saved tap action between "teleport" and "copy" when the button's callback runs. The
 * new value goes into the service's shared settings object first, and only then is saveSettings
 * called, so the save writes the changed action.
 */
package overlay;

import com.example.mza_pogo_feed.SpawnOverlayService;

import org.json.JSONException;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * The TP/COPY button: switches tapAction between "teleport" and "copy" and saves the settings.
 */
public final class TapActionListener implements Function0 {
    public final SpawnOverlayService service;
    public final boolean copyMode;

    public TapActionListener(SpawnOverlayService service, boolean copyMode) {
        this.service = service;
        this.copyMode = copyMode;
    }

    @Override
    public final Object invoke() {
        try {
            // copyMode true writes "teleport" and false writes "copy", so the flag picks the
            // opposite value.
            this.service.settings.put("tapAction", copyMode ? "teleport" : "copy");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.service.saveSettings();
        // Unit.INSTANCE is the no-value result a Function0 callback hands back.
        return Unit.INSTANCE;
    }
}
