// Stand-in for Kotlin coroutines' JobSupport completion states.
package coroutines;

public class JobSupport {
    public static final Object COMPLETING_WAITING_CHILDREN = new Object();

    // No state is boxed here, so a state unboxes to itself.
    public static final Object unboxState(Object state) {
        return state;
    }
}
