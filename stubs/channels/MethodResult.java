// Stand-in for the Flutter method channel's result callback.
package channels;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
