/*
 * Builds and shows the floating detail card for one spawn, next to the anchor view that was
 * pressed. run first sets the shared BooleanRef and calls removeDetail, then assembles a vertical
 * card with a header, a subtitle, PvP lines, coordinates, a status line and three action buttons.
 * It adds the card to the service's window manager, records it in service.detailView and schedules
 * a delayed OverlayTimerTask. The tag from pickTag colours both the border and the PvP lines.
 */
package app.overlay;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.example.mza_pogo_feed.SpawnOverlayService;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

public final class OverlayPopupBuilder implements Runnable {
    public final OverlaySpawn spawn;
    public final SpawnOverlayService service;
    public final FrameLayout anchor;
    public final Ref.BooleanRef state;

    public OverlayPopupBuilder(Ref.BooleanRef state, SpawnOverlayService service, OverlaySpawn spawn, FrameLayout anchor) {
        this.state = state;
        this.service = service;
        this.spawn = spawn;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        // The flag is set before any view work that could throw, so whoever shares this Ref sees
        // true even if building fails.
        state.element = true;
        // removeDetail runs before service.detailView is overwritten below, while that field still
        // refers to any previous card.
        service.removeDetail();
        OverlayTag tag = spawn.pickTag();
        LinearLayout layout = new LinearLayout(service);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(service.dp(12), service.dp(10), service.dp(12), service.dp(10));
        layout.setBackground(SpawnOverlayService.roundedBackground(Color.rgb(18, 30, 43), tag.color, service.dp(2), service.dp(14)));
        layout.setElevation(service.dp(10));
        LinearLayout header = new LinearLayout(service);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        // Name + gender
        TextView nameView = new TextView(service);
        String gender = spawn.genderSymbol();
        // A gender symbol, when present, follows one space: for name Abc and symbol ♂ the text is
        // "Abc ♂", length 5, and the colour span covers index 4 to 5.
        String nameText = spawn.name + (gender.length() == 0 ? "" : " " + gender);
        SpannableString spannable = new SpannableString(nameText);
        if (gender.length() > 0) {
            int color = gender.equals("♂") ? Color.rgb(58, 174, 255) : Color.rgb(255, 95, 162);
            spannable.setSpan(new ForegroundColorSpan(color), nameText.length() - gender.length(), nameText.length(), 33);
        }
        nameView.setText(spannable);
        nameView.setTextSize(12.0f);
        nameView.setTextColor(Color.WHITE);
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
        nameView.setMaxLines(2);
        // Width 0 with weight 1 makes the name take all header space left by the fixed-size close
        // button, wrapping to at most two lines.
        header.addView(nameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        // Close "×"
        TextView closeBtn = new TextView(service);
        closeBtn.setText("×");
        closeBtn.setTextSize(20.0f);
        closeBtn.setGravity(Gravity.CENTER);
        closeBtn.setTextColor(Color.rgb(170, 184, 198));
        closeBtn.setContentDescription("Close details");
        closeBtn.setOnClickListener(new OverlayClickListener(service, 1));
        header.addView(closeBtn, new LinearLayout.LayoutParams(service.dp(30), service.dp(30)));
        layout.addView(header);

        // Subtitle (IV/LVL/CP or time left)
        String subtitle;
        TextView subView = new TextView(service);
        // Only kind spawns shows stats. IV and LVL always appear, with "-" for null or blank,
        // while a blank CP is left out, so iv 98, blank level and null cp give "IV 98   •   LVL
        // -".
        if (Intrinsics.areEqual(spawn.kind, "spawns")) {
            List parts = CollectionsKt.createListBuilder();
            String iv = spawn.iv;
            parts.add("IV " + (iv == null || StringsKt.isBlank(iv) ? "-" : iv));
            String level = spawn.level;
            parts.add("LVL " + (level == null || StringsKt.isBlank(level) ? "-" : level));
            String cp = spawn.cp;
            String cpValue = cp == null || StringsKt.isBlank(cp) ? null : cp;
            if (cpValue != null) {
                parts.add("CP " + cpValue);
            }
            subtitle = CollectionsKt.joinToString(CollectionsKt.build(parts), "   •   ", "", "", -1, "...", null);
        } else {
            // Adding 59999 before dividing rounds the remaining time up to whole minutes: 90000 ms
            // left gives 149999 / 60000 = 2. Past despawn, truncating division gives 0 until more
            // than a minute late, then negative values, which the check below turns into 0.
            long minutesLeft = (spawn.despawnAt - System.currentTimeMillis() + 59999L) / 60000L;
            subtitle = spawn.subtitle + " • " + spawn.tag + " • " + (minutesLeft < 0L ? 0L : minutesLeft) + " min left";
        }
        subView.setText(subtitle);
        subView.setTextSize(12.0f);
        subView.setTextColor(Color.rgb(224, 231, 238));
        subView.setPadding(0, service.dp(3), 0, service.dp(5));
        layout.addView(subView);

        // Detail lines
        for (PvpDetail detail : (Iterable<PvpDetail>) spawn.pvpDetails) {
            TextView pvpView = new TextView(service);
            pvpView.setText(detail.describe());
            pvpView.setTextSize(11.0f);
            pvpView.setTextColor(tag.color);
            pvpView.setPadding(0, service.dp(1), 0, service.dp(1));
            layout.addView(pvpView);
        }

        // Coordinates
        TextView coordinatesView = new TextView(service);
        coordinatesView.setText(SpawnOverlayService.formatCoords(spawn));
        coordinatesView.setTextSize(11.0f);
        coordinatesView.setTextColor(Color.rgb(158, 176, 196));
        coordinatesView.setPadding(0, service.dp(5), 0, 0);
        layout.addView(coordinatesView);

        // Status
        TextView statusView = new TextView(service);
        statusView.setTextSize(11.0f);
        statusView.setTextColor(Color.rgb(255, 190, 85));
        statusView.setPadding(0, service.dp(2), 0, service.dp(8));
        layout.addView(statusView);
        // The status line starts with no text; it is stored in service.detailCooldownText, and
        // updateCooldownText is called only after the card is in the window.
        service.detailCooldownText = statusView;

        // Action buttons row
        LinearLayout buttonRow = new LinearLayout(service);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // Action codes 0, 1 and 2 select copying the summary, copying the coordinates and
        // teleporting in SpawnActionCallable.
        buttonRow.addView(service.makeControllerButton("Copy feed", new SpawnActionCallable(service, spawn, 0)));
        buttonRow.addView(service.makeControllerButton("Coordinates", new SpawnActionCallable(service, spawn, 1)));
        buttonRow.addView(service.makeControllerButton("Teleport", new SpawnActionCallable(service, spawn, 2)));
        layout.addView(buttonRow);

        // Position popup
        int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = service.getResources().getDisplayMetrics().heightPixels;
        // The card is dp(286) wide unless the screen width minus dp(66) is smaller, in which case
        // it shrinks to that.
        int popupWidth = Math.min(service.dp(286), screenWidth - service.dp(66));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorCenter = location[0] + anchor.getWidth() / 2;
        // The anchor's horizontal centre picks the side: left of mid-screen puts the card dp(7) to
        // the anchor's right, otherwise the card ends dp(7) before the anchor's left edge.
        boolean anchorOnLeft = anchorCenter < screenWidth / 2;
        WindowManager.LayoutParams params = SpawnOverlayService.overlayLayoutParams(popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = 8388659;
        params.x = anchorOnLeft ? location[0] + anchor.getWidth() + service.dp(7) : location[0] - popupWidth - service.dp(7);
        // The top follows the anchor's top, clamped between dp(8) and screenHeight minus dp(245);
        // coerceIn throws IllegalArgumentException if that range is empty on a very short screen.
        params.y = RangesKt.coerceIn(location[1], service.dp(8), screenHeight - service.dp(245));
        ViewManager windowManager = service.windowManager;
        if (windowManager == null) {
            // A null windowManager throws UninitializedPropertyAccessException here, and no card
            // is added.
            Intrinsics.throwUninitializedPropertyAccessException("windowManager");
            throw null;
        }
        windowManager.addView(layout, params);
        service.detailView = layout;
        SpawnOverlayService.updateCooldownText(service, spawn);
        // The mode 0 OverlayTimerTask runs 15000 ms after the card appears and is also kept in
        // service.detailRunnable.
        OverlayTimerTask hideRunnable = new OverlayTimerTask(0, service, spawn);
        service.handler.postDelayed(hideRunnable, 15000L);
        service.detailRunnable = hideRunnable;
    }
}
