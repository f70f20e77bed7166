// Stand-in for Kotlin's Ref.FloatRef.
package runtime;

import java.io.Serializable;

public final class FloatRef implements Serializable {
    public float value;
}
