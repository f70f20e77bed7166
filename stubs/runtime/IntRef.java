// Stand-in for Kotlin's Ref.IntRef.
package runtime;

import java.io.Serializable;

public final class IntRef implements Serializable {
    public int value;
}
