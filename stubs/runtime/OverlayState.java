// Stand-in for Kotlin's Ref.BooleanRef.
package runtime;

import java.io.Serializable;

public final class OverlayState implements Serializable {
    public boolean value;
}
