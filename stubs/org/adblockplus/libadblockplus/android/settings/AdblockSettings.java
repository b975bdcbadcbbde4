// Stands in for Adblock Plus for Android's AdblockSettings (org.adblockplus:adblock-android-settings):
// the enabled flag, the acceptable-ads flag and the whitelisted domains the app stores.
package org.adblockplus.libadblockplus.android.settings;

import java.util.List;

public class AdblockSettings {
    private boolean adblockEnabled;
    private boolean acceptableAdsEnabled;
    private List<String> whitelistedDomains;

    public boolean isAdblockEnabled() {
        return adblockEnabled;
    }

    public void setAdblockEnabled(boolean adblockEnabled) {
        this.adblockEnabled = adblockEnabled;
    }

    public boolean isAcceptableAdsEnabled() {
        return acceptableAdsEnabled;
    }

    public void setAcceptableAdsEnabled(boolean acceptableAdsEnabled) {
        this.acceptableAdsEnabled = acceptableAdsEnabled;
    }

    public List<String> getWhitelistedDomains() {
        return whitelistedDomains;
    }

    public void setWhitelistedDomains(List<String> whitelistedDomains) {
        this.whitelistedDomains = whitelistedDomains;
    }
}
