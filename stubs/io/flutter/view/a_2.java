// Stand-in for Kotlin's require-style failure helper.
package io.flutter.view;

public final class a_2 {
    public static final void h(String message) {
        throw new IllegalArgumentException(message);
    }
}
