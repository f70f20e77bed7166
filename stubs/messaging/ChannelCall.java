// Stand-in for a Flutter method call: a method name and its arguments.
package messaging;

import java.util.Map;

public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return ((Map<?, ?>) arguments).get(key);
    }
}
