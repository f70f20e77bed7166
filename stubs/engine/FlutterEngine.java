// Stand-in for the Flutter engine: its channels, the LocaleManager, the meta-data config and plugin registration at start.
package engine;

import android.content.Context;

import app.util.AppUtils;

import channels.ChannelMessenger;

import java.util.HashMap;
import java.util.Map;

import loader.FlutterApplicationInfo;

import locale.LocaleManager;

import messaging.PlatformChannel;

public final class FlutterEngine {
    public final Map<String, PlatformChannel> channels = new HashMap<>();
    public final ChannelMessenger messenger;
    public final LocaleManager localeManager;
    public final FlutterApplicationInfo applicationInfo;

    /**
     * Starts no native engine or Dart executor, unlike Flutter's FlutterEngine. Only the channels,
     * the locale manager and the config are built.
     */
    public FlutterEngine(Context context) {
        messenger = new ChannelMessenger(channel("flutter/localization"));
        localeManager = new LocaleManager(context, messenger);
        applicationInfo = AppUtils.loadMetaConfig(context);
        if (applicationInfo.automaticallyRegisterPlugins) {
            AppUtils.registerPlugins(this);
        }
    }

    public PlatformChannel channel(String name) {
        return channels.computeIfAbsent(name, PlatformChannel::new);
    }
}
