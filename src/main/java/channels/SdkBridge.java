package channels;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import locale.LocaleManager;

/**
 * The messenger's handler: answers the engine's string-resource queries from the app's resources.
 */
public final class SdkBridge {
    public final int kind;
    public final Object target;

    public SdkBridge(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returns the app's string resource of that name in the given locale, or null when there is
     * none.
     */
    public final String getStringResource(String name, String locale) {
        Context context = ((LocaleManager) this.target).context;
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(LocaleManager.parseLocale(locale));
        Resources resources = context.createConfigurationContext(configuration).getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }
}
