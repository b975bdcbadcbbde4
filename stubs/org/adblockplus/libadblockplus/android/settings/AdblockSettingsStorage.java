// Stands in for Adblock Plus for Android's settings storage (org.adblockplus:adblock-android-settings):
// saves and loads AdblockSettings in shared preferences, as the library's SharedPrefsStorage does.
package org.adblockplus.libadblockplus.android.settings;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Unlike the library, where this class is abstract and its SharedPrefsStorage subclass does the
 * work, this stub reads and writes the shared preferences itself.
 */
public class AdblockSettingsStorage {
    private static final String ENABLED = "enabled";
    private static final String ACCEPTABLE_ADS = "aa_enabled";
    private static final String WHITELISTED_DOMAINS = "whitelisted_domains";
    private final SharedPreferences prefs;

    AdblockSettingsStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Null until settings have been saved once. */
    public AdblockSettings load() {
        if (!prefs.contains(ENABLED)) return null;
        AdblockSettings settings = new AdblockSettings();
        settings.setAdblockEnabled(prefs.getBoolean(ENABLED, true));
        settings.setAcceptableAdsEnabled(prefs.getBoolean(ACCEPTABLE_ADS, false));
        String domains = prefs.getString(WHITELISTED_DOMAINS, "");
        settings.setWhitelistedDomains(domains.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(domains.split("\n"))));
        return settings;
    }

    public void save(AdblockSettings settings) {
        prefs.edit()
                .putBoolean(ENABLED, settings.isAdblockEnabled())
                .putBoolean(ACCEPTABLE_ADS, settings.isAcceptableAdsEnabled())
                .putString(WHITELISTED_DOMAINS, settings.getWhitelistedDomains() == null ? "" : String.join("\n", settings.getWhitelistedDomains()))
                .commit();
    }
}
