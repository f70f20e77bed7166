// Stand-in for Kotlin's platform SDK-version holder.
package platform;

import android.os.Build;

public final class PlatformVersion {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;
}
