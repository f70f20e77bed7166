// Stand-in for a Flutter method channel: delivers calls from the Dart side to its handler and keeps the last call sent toward Dart.
package messaging;

import channels.MethodResult;

import java.util.function.BiConsumer;

public final class PlatformChannel {
    public final String name;
    public BiConsumer<ChannelCall, MethodResult> handler;
    public ChannelCall sent;

    public PlatformChannel(String name) {
        this.name = name;
    }

    public void deliver(String method, Object arguments, MethodResult result) {
        handler.accept(new ChannelCall(method, arguments), result);
    }

    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        sent = new ChannelCall(method, arguments);
    }
}
