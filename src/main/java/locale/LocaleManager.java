/*
 * Chooses a locale from a supported list that best fits the device's preferred locales, and
 * reports locale changes over a channel. The constructor installs an SdkBridge, given this
 * manager, as the messenger's message handler. parseLocale builds a Locale from tags such as
 * "zh_Hant_TW". findBestLocale ranks device locales against the supported ones. updateLocale
 * flattens a Configuration's locales and invokes "setLocale".
 */
package locale;

import channels.ChannelMessenger;
import channels.SdkBridge;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleManager {
    public final Context context;
    public final ChannelMessenger messenger;

    public LocaleManager(Context context, ChannelMessenger messenger) {
        this.context = context;
        this.messenger = messenger;

        messenger.messageHandler = new SdkBridge(24, this);
    }

    public static Locale parseLocale(String str) {
        Locale.Builder builder = new Locale.Builder();
        // Underscores are accepted as separators, so "en_US" is split the same way as "en-US".
        String normalized = str.replace('_', '-');

        String[] parts = normalized.split("-");
        builder.setLanguage(parts[0]);
        int pos = 1;
        // A four-letter second part is taken as a script and shifts the region to the next part.
        // "zh-Hant-TW" gives script Hant and region TW, while "en-US" keeps pos at 1, so US
        // becomes the region.
        if (parts.length > 1 && parts[1].length() == 4) {
            builder.setScript(parts[1]);
            pos = 2;
        }
        // Only a two- or three-character part becomes the region, and any later parts are ignored.
        // "sr-Latn" yields no region, and a malformed part makes Locale.Builder throw
        // IllformedLocaleException.
        if (parts.length > pos && (parts[pos].length() >= 2 && parts[pos].length() <= 3)) {
            builder.setRegion(parts[pos]);
        }
        return builder.build();
    }

    public final Locale findBestLocale(ArrayList<Locale> supportedLocales) {
        // An empty list yields null rather than a default.
        if (supportedLocales.isEmpty()) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= 26) {

            // Each device locale adds three ranges in priority order: the full tag, the bare
            // language, and a language wildcard. For example, a "pt-BR" device locale adds
            // "pt-BR", "pt" and "pt-*".
            List<Locale.LanguageRange> ranges = new ArrayList<>();
            LocaleList deviceLocales = context.getResources().getConfiguration().getLocales();

            for (int i = 0; i < deviceLocales.size(); i++) {
                Locale deviceLocale = deviceLocales.get(i);

                StringBuilder language = new StringBuilder(deviceLocale.getLanguage());
                if (!deviceLocale.getScript().isEmpty()) {
                    language.append('-').append(deviceLocale.getScript());
                }
                if (!deviceLocale.getCountry().isEmpty()) {
                    language.append('-').append(deviceLocale.getCountry());
                }

                ranges.add(new Locale.LanguageRange(language.toString()));

                ranges.add(new Locale.LanguageRange(deviceLocale.getLanguage()));

                String wildcard = deviceLocale.getLanguage() + "-*";
                ranges.add(new Locale.LanguageRange(wildcard));
            }


            // Locale.lookup walks the ranges in order, so earlier device locales and more specific
            // tags win. No match falls through to the first supported locale.
            Locale bestLocale = Locale.lookup(ranges, supportedLocales);


            if (bestLocale != null) {
                return bestLocale;
            }

        } else {

            LocaleList deviceLocales = context.getResources().getConfiguration().getLocales();

            // Each device locale, in preference order, gets three passes: exact equality, then its
            // language against a supported locale's full tag, then against a supported locale's
            // language alone.
            for (int i = 0; i < deviceLocales.size(); i++) {
                Locale locale = deviceLocales.get(i);

                for (Locale supportedLocale : supportedLocales) {
                    if (locale.equals(supportedLocale)) {
                        return supportedLocale;
                    }
                }
                for (Locale supportedLocale : supportedLocales) {
                    if (locale.getLanguage().equals(supportedLocale.toLanguageTag())) {
                        return supportedLocale;
                    }
                }
                for (Locale supportedLocale : supportedLocales) {
                    if (locale.getLanguage().equals(supportedLocale.getLanguage())) {
                        return supportedLocale;
                    }
                }
            }

        }

        // Reached only when nothing matched, so the first supported entry acts as the default.
        return supportedLocales.get(0);
    }

    public final void updateLocale(Configuration configuration) {
        List<Locale> locales = new ArrayList<>();
        final LocaleList localeList = configuration.getLocales();
        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }

        // Flattened as language, country, script, variant per locale
        List<Object> locales_array = new ArrayList<>();
        for (Locale locale : locales) {
            locales_array.add(locale.getLanguage());
            locales_array.add(locale.getCountry());
            locales_array.add(locale.getScript());
            locales_array.add(locale.getVariant());
        }
        // Invoked with a null callback, so no reply is awaited. An en-US locale is sent as "en",
        // "US", "", "".
        messenger.channel.invokeMethod("setLocale", locales_array, null);
    }
}
