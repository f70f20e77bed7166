// Stand-in for Kotlin's Function2.
package functions;

public interface BiFunction {
    Object apply(Object first, Object second);
}
