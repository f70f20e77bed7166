/*
 * Bridges a method channel from the Dart side to system overlay settings and to
 * SpawnOverlayService. configureFlutterEngine routes every call on the overlay channel into
 * handleMethodCall, which switches on the method name. Overlay commands go to the service as
 * intents with action strings, while status queries read the service's static fields directly. The
 * pendingOpenSettings flag is raised by the launching intent or a later intent, and the Dart side
 * clears it by consuming it.
 */
package com.example.mza_pogo_feed;

import channels.MethodResult;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import messaging.ChannelCall;

import embedding.EngineActivity;

import engine.FlutterEngine;


public final class MainActivity extends EngineActivity {
    /**
     * Channel name under which configureFlutterEngine registers the call handler.
     */
    public final String overlayChannel = "com.pokehub.coordinates/overlay";
    // Set when the activity is opened to show the overlay settings; read once by consumeOpenOverlaySettings
    public boolean pendingOpenSettings;

    @Override
    public final void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // A null intent or a missing extra leaves the flag false. The flag is read before
        // super.onCreate runs.
        this.pendingOpenSettings = intent != null && intent.getBooleanExtra("openOverlaySettings", false);
        super.onCreate(bundle);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // launching intent.
        setIntent(intent);
        // This only ever raises the flag. A pending request from an earlier intent survives a
        // later intent that lacks the extra.
        if (intent.getBooleanExtra("openOverlaySettings", false)) {
            this.pendingOpenSettings = true;
        }
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        // Each call on this channel is passed, with this activity, to the static handleMethodCall.
        engine.channel(this.overlayChannel).handler = (call, result) -> handleMethodCall(this, call, result);
    }

    public static void handleMethodCall(MainActivity activity, ChannelCall call, MethodResult result) {
        String method = call.method;

        switch (method) {
            case "requestOverlayPermission":
                // Opens the system screen that grants display-over-other-apps for this package.
                // The result succeeds at once without waiting for the user's choice, so the caller
                // must check canDrawOverlays again afterwards.
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(settingsIntent);
                result.success(null);
                return;
            case "canDrawOverlays":
                result.success(Settings.canDrawOverlays(activity));
                return;
            case "startOverlay":
                // Without the overlay permission the service is not started, and the caller gets
                // the error code "overlay_permission" instead.
                if (!Settings.canDrawOverlays(activity)) {
                    result.error("overlay_permission", "Display over other apps is required.", null);
                    return;
                }
                Intent startIntent = new Intent(activity, SpawnOverlayService.class);
                startIntent.setAction("com.pokehub.coordinates.overlay.START");
                // Each argument is cast straight to its expected type, so a value of another type
                // throws ClassCastException at its cast.
                Object feedUrl = call.argument("feedUrl");
                Object feedKind = call.argument("feedKind");
                Object feedUrls = call.argument("feedUrls");
                Object bearerToken = call.argument("bearerToken");
                Object tierLimit = call.argument("tierLimit");
                Object canFilter = call.argument("canFilter");
                Object settings = call.argument("settings");
                Object spawns = call.argument("spawns");
                startIntent.putExtra("feedUrl", (String) feedUrl);
                startIntent.putExtra("feedKind", (String) feedKind);
                startIntent.putExtra("feedUrls", (String) feedUrls);
                startIntent.putExtra("bearerToken", (String) bearerToken);
                Integer limitVal = (Integer) tierLimit;
                // tierLimit falls back to 5 when absent: a null argument gives 5, and 3 gives 3.
                startIntent.putExtra("tierLimit", limitVal != null ? limitVal.intValue() : 5);
                // Any value that is not a Boolean, including a missing one, counts as true. Only
                // an explicit false disables filtering.
                startIntent.putExtra("canFilter", canFilter instanceof Boolean ? (Boolean) canFilter : true);
                startIntent.putExtra("settings", (String) settings);
                startIntent.putExtra("spawns", (String) spawns);
                // From API 26 the service is started with startForegroundService, which obliges it
                // to call startForeground shortly after starting.
                if (Build.VERSION.SDK_INT >= 26) {
                    activity.startForegroundService(startIntent);
                } else {
                    activity.startService(startIntent);
                }
                result.success(null);
                return;
            case "getOverlayFeed":
                boolean isRunning = SpawnOverlayService.running;
                // Replies with whatever feed kind the service last stored in its static field.
                String feedData = SpawnOverlayService.currentKind;
                result.success(feedData);
                return;
            case "hideOverlay":
                Intent hideIntent = new Intent(activity, SpawnOverlayService.class);
                hideIntent.setAction("com.pokehub.coordinates.overlay.HIDE");
                // Hide, stop and cooldown are delivered the same way, as intents with their own
                // action strings sent through startService.
                activity.startService(hideIntent);
                result.success(null);
                return;
            case "stopOverlay":
                Intent stopIntent = new Intent(activity, SpawnOverlayService.class);
                stopIntent.setAction("com.pokehub.coordinates.overlay.STOP");
                activity.startService(stopIntent);
                result.success(null);
                return;
            case "getOverlaySettings":
                result.success(SpawnOverlayService.currentSettings);
                return;
            case "isRunning":
                result.success(SpawnOverlayService.running);
                return;
            case "consumeOpenOverlaySettings":
                // Read-and-clear: the first call after an intent carrying the extra returns true,
                // and later calls return false until another such intent arrives.
                boolean openPending = activity.pendingOpenSettings;
                activity.pendingOpenSettings = false;
                result.success(Boolean.valueOf(openPending));
                return;
            case "requestLocationPermission":
                String[] perms = {"android.permission.ACCESS_FINE_LOCATION"};
                // Requests fine location only. The result succeeds before the user answers, and
                // the grant outcome does not come back through this result.
                activity.requestPermissions(perms, 1204);
                result.success(null);
                return;
            case "setCooldownHere":
                Intent cooldownIntent = new Intent(activity, SpawnOverlayService.class);
                cooldownIntent.setAction("com.pokehub.coordinates.overlay.SET_COOLDOWN");
                activity.startService(cooldownIntent);
                result.success(null);
                return;
            default:
                // Any method name not matched above is reported as not implemented.
                result.notImplemented();
        }
    }
}
