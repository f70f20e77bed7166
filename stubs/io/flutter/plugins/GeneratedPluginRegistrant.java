// Stand-in for the generated Flutter plugin registrant; this build has no plugins to register.
package io.flutter.plugins;

import engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine engine) {
    }
}
