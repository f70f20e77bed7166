/*
 * Handles touch gestures for two overlay views, chosen by mode: dragging the floating controller
 * window (mode 0) and swiping or tapping one spawn row (mode 1). Each constructor fixes mode and
 * packs its own objects into the shared Object fields, and onTouch casts them back by mode. The
 * Ref holders are passed in, so start coordinates and flags survive between the events of one
 * gesture, and ACTION_DOWN resets them at the start of each gesture. Window updates, the close
 * target, dismissal and taps are delegated to SpawnOverlayService.
 */
package app.overlay;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.io.Serializable;

import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class OverlayTouchListener implements View.OnTouchListener {
	public final int mode;
	public final Ref.FloatRef startRawX;
	public final Ref.FloatRef startRawY;
	public final Ref.BooleanRef moved;
	/**
	 * Holds originX (Ref.IntRef) in mode 0 and the longPressed flag (Ref.BooleanRef) in mode 1.
	 */
	public final Serializable originHolder;
	public final SpawnOverlayService service;
	/**
	 * Holds originY (Ref.IntRef) in mode 0 and the long-press runnable in mode 1.
	 */
	public final Object startAction;
	/**
	 * Holds the controller's WindowManager.LayoutParams in mode 0 and the swipe label TextView in
	 * mode 1.
	 */
	public final Object viewParams;
	/**
	 * Holds the controller ImageView in mode 0 and the row's OverlaySpawn in mode 1.
	 */
	public final Object dragView;

	/**
	 * Drag listener for the floating controller (mode 0): moves the controller window,
	 * snaps it to the nearest edge and stores its position.
	 */
	public OverlayTouchListener(Ref.FloatRef startRawX, Ref.FloatRef startRawY, Ref.IntRef originX,
			WindowManager.LayoutParams params, Ref.IntRef originY, Ref.BooleanRef moved,
			SpawnOverlayService service, ImageView controller) {
		this.mode = 0;
		this.startRawX = startRawX; this.startRawY = startRawY;
		this.originHolder = originX; this.viewParams = params;
		this.startAction = originY; this.moved = moved;
		this.service = service; this.dragView = controller;
	}

	/**
	 * Swipe/tap listener for a spawn row (mode 1). DOWN schedules the long-press runnable;
	 * a horizontal swipe translates the row and fades in the label. Releasing past 38dp
	 * dismisses the spawn, otherwise the row springs back and a plain tap opens the spawn.
	 */
	public OverlayTouchListener(Ref.FloatRef startRawX, Ref.FloatRef startRawY, Ref.BooleanRef moved,
			Ref.BooleanRef longPressed, SpawnOverlayService service, OverlayPopupBuilder longPress,
			TextView label, OverlaySpawn spawn) {
		this.mode = 1;
		this.startRawX = startRawX; this.startRawY = startRawY;
		this.moved = moved; this.originHolder = longPressed;
		this.service = service;
		this.startAction = longPress;
		this.viewParams = label; this.dragView = spawn;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (mode == 0) {
			Ref.IntRef originX = (Ref.IntRef) this.originHolder;
			Ref.IntRef originY = (Ref.IntRef) this.startAction;
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.viewParams;
			ImageView controller = (ImageView) this.dragView;
			// consumed starts false, so a gesture that never passes the drag threshold is reported
			// as unhandled and the view's own touch handling, such as a click, still runs.
			boolean consumed = false;
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					this.startRawX.element = event.getRawX();
					this.startRawY.element = event.getRawY();
					// The window position at DOWN is the base for every MOVE, so the window
					// follows the total pointer delta instead of adding up each step.
					originX.element = params.x;
					originY.element = params.y;
					this.moved.element = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float dx = event.getRawX() - this.startRawX.element;
					float dy = event.getRawY() - this.startRawY.element;
					// The drag starts once either axis moves more than 4dp. A 3dp wiggle leaves
					// moved false and the event unconsumed. Once set, moved stays true until the
					// next DOWN.
					if (Math.abs(dx) > this.service.dp(4) || Math.abs(dy) > this.service.dp(4)) {
						this.moved.element = true;
					}
					if (!this.moved.element) {
						consumed = false;
						break;
					}
					// New position is the DOWN origin plus the rounded delta. Only y is clamped at
					// 0, which keeps the window from going above the top; x is not clamped.
					int newX = MathKt.roundToInt(dx) + originX.element;
					int newY = MathKt.roundToInt(dy) + originY.element;
					params.x = newX;
					params.y = newY < 0 ? 0 : newY;
					WindowManager wm = this.service.windowManager;
					wm.updateViewLayout(controller, params);
					this.service.updatePositions();
					this.service.showCloseTarget(this.service.isOverCloseTarget(event.getRawX(), event.getRawY()));
					consumed = true;
					break;
				}
				case MotionEvent.ACTION_UP: {
					// An UP without a drag leaves consumed false, so a tap on the controller is
					// left to other handlers.
					if (this.moved.element) {
						// The drop target is tested before it is hidden. Dropping on it stops the
						// overlay and skips snapping and saving.
						boolean wipe = this.service.isOverCloseTarget(event.getRawX(), event.getRawY());
						this.service.removeCloseTarget();
						if (wipe) {
							this.service.stopOverlay();
						} else {
							if (this.service.settings.optBoolean("edgeSnap", true)) {
								// Snap example: screen width 1080 and controller width 120.
								// params.x 300 gives center 360, which is below 540, so x becomes
								// dp(8). params.x 700 gives center 760, so x becomes 1080 - 120 -
								// dp(8).
								int width = this.service.getResources().getDisplayMetrics().widthPixels;
								int centerX = params.x + controller.getWidth() / 2;
								params.x = centerX < width / 2
									? this.service.dp(8)
									: width - controller.getWidth() - this.service.dp(8);
								WindowManager wm = this.service.windowManager;
								wm.updateViewLayout(controller, params);
								this.service.updatePositions();
							}
							SharedPreferences sp = this.service.preferences;
							// Saves the position after any snap; apply writes the preferences
							// asynchronously.
							sp.edit().putInt("controller_x", params.x)
								.putInt("controller_y", params.y).apply();
						}
						consumed = true;
					}
					break;
				}
				// A cancelled drag only hides the close target: no snap, no save, and the event is
				// not consumed.
				case MotionEvent.ACTION_CANCEL: {
					this.service.removeCloseTarget();
					break;
				}
			}
			return consumed;
		}
		// mode == 1: swipe-label
		Handler handler = this.service.handler;
		Ref.BooleanRef longPressed = (Ref.BooleanRef) this.originHolder;
		OverlayPopupBuilder longPress = (OverlayPopupBuilder) this.startAction;
		TextView label = (TextView) this.viewParams;
		OverlaySpawn spawn = (OverlaySpawn) this.dragView;
		// Down, move, up and cancel all report consumed so the row keeps receiving the gesture;
		// any other action returns false.
		boolean consumed = true;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				this.startRawX.element = event.getRawX();
				this.startRawY.element = event.getRawY();
				this.moved.element = false;
				longPressed.element = false;
				// The long-press runnable fires after 520 ms unless UP, CANCEL or the start of a
				// horizontal swipe removes it first.
				handler.postDelayed(longPress, 520L);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float dx = event.getRawX() - this.startRawX.element;
				float dy = event.getRawY() - this.startRawY.element;
				// A swipe starts only after more than 8dp of horizontal travel that also exceeds
				// the vertical travel. For example, dx 10dp with dy 12dp is not a swipe.
				if (!this.moved.element && Math.abs(dx) > this.service.dp(8)
						&& Math.abs(dx) > Math.abs(dy)) {
					this.moved.element = true;
					ViewParent parent = v.getParent();
					if (parent != null) {
						// Stops a scrolling parent from taking over the rest of the swipe; UP and
						// CANCEL hand interception back to the parent.
						parent.requestDisallowInterceptTouchEvent(true);
					}
					handler.removeCallbacks(longPress);
				}
				if (this.moved.element) {
					v.setTranslationX(dx);
					// The label fades in with distance: at dx 19dp, alpha is 19/38 = 0.5.
					label.setAlpha(RangesKt.coerceAtLeast(Math.abs(dx) / this.service.dp(38), 0.0f));
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				handler.removeCallbacks(longPress);
				float dx = event.getRawX() - this.startRawX.element;
				// The dismiss threshold is 38dp in either direction, so dx of -40dp dismisses as
				// well as +40dp.
				if (this.moved.element && Math.abs(dx) >= this.service.dp(38)) {
					this.service.dismissSpawn(spawn);
				} else {
					v.animate().translationX(0.0f).setDuration(120L).start();
					label.animate().alpha(0.0f).setDuration(120L).start();
					// A tap needs no swipe and no long press. moved is only set by a horizontal
					// swipe, so a small vertical drift still counts as a tap.
					if (!this.moved.element && !longPressed.element && event.getActionMasked() == MotionEvent.ACTION_UP) {
						this.service.onSpawnTapped(spawn);
					}
				}
				ViewParent parent = v.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				handler.removeCallbacks(longPress);
				float dx = event.getRawX() - this.startRawX.element;
				if (this.moved.element && Math.abs(dx) >= this.service.dp(38)) {
					this.service.dismissSpawn(spawn);
				} else {
					v.animate().translationX(0.0f).setDuration(120L).start();
					label.animate().alpha(0.0f).setDuration(120L).start();
					// Inside the CANCEL case the action is never ACTION_UP, so a cancelled gesture
					// never counts as a tap, while a swipe past 38dp still dismisses.
					if (!this.moved.element && !longPressed.element && event.getActionMasked() == MotionEvent.ACTION_UP) {
						this.service.onSpawnTapped(spawn);
					}
				}
				ViewParent parent = v.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
			default:
				consumed = false;
				break;
		}
		return consumed;
	}
}
