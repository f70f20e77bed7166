// Stand-in for the Flutter engine's localization messenger: its channel and the handler of its string-resource queries.
package channels;

import messaging.PlatformChannel;

public final class ChannelMessenger {
    public final PlatformChannel channel;
    public SdkBridge messageHandler;

    public ChannelMessenger(PlatformChannel channel) {
        this.channel = channel;
    }
}
