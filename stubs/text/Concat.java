// Stand-in for Kotlin's string-template concatenation.
package text;

public final class Concat {
    public static final String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
