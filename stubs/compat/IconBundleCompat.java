// Stand-in for AndroidX's typed Bundle.getParcelable compat helper.
package compat;

import android.graphics.drawable.Icon;
import android.os.Bundle;

public final class IconBundleCompat {
    public static final Object getIcon(String key, Bundle bundle) {
        return bundle.getParcelable(key, Icon.class);
    }
}
