// Stand-in for the share plugin's helper holding its two contexts.
package share;

import android.content.Context;

public final class ShareHelper {
    public Context primaryContext;
    public Context fallbackContext;

    public ShareHelper(Context primaryContext, Context fallbackContext) {
        this.primaryContext = primaryContext;
        this.fallbackContext = fallbackContext;
    }
}
