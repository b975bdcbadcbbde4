// Stands in for Adblock Plus for Android's AdblockHelper (org.adblockplus:adblock-android-settings),
// whose native filter engine no registry here serves: it keeps the settings the app saves, in the
// shared preferences named at init, and hands out the one engine provider.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.sitekey.SiteKeysConfiguration;

import java.util.Map;

public class AdblockHelper {
    private static final AdblockHelper INSTANCE = new AdblockHelper();
    private AdblockSettingsStorage storage;
    private final AdblockEngineProvider provider = new AdblockEngineProvider();
    private final SiteKeysConfiguration siteKeysConfiguration = new SiteKeysConfiguration();

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public AdblockHelper init(Context context, String basePath, String settingsPreferenceName) {
        storage = new AdblockSettingsStorage(context.getApplicationContext()
                .getSharedPreferences(settingsPreferenceName, Context.MODE_PRIVATE));
        return this;
    }

    /** The bundled copies of the filter lists would seed the native engine; there is none here. */
    public AdblockHelper preloadSubscriptions(String preferenceName, Map<String, Integer> urlToResourceIdMap) {
        return this;
    }

    public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
        provider.addEngineCreatedListener(listener);
        return this;
    }

    public AdblockSettingsStorage getStorage() {
        return storage;
    }

    public AdblockEngineProvider getProvider() {
        return provider;
    }

    public SiteKeysConfiguration getSiteKeysConfiguration() {
        return siteKeysConfiguration;
    }
}
