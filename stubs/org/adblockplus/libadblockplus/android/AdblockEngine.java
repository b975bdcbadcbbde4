// Stands in for Adblock Plus for Android's AdblockEngine (org.adblockplus:adblock-android), whose
// native (V8) filter engine cannot run here: it holds the state the app gives it and blocks
// nothing.
package org.adblockplus.libadblockplus.android;

import java.util.ArrayList;
import java.util.List;

public class AdblockEngine {
    private boolean enabled = true;
    private boolean acceptableAdsEnabled;
    private List<String> subscriptions = new ArrayList<>();
    private List<String> whitelistedDomains = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void clearSubscriptions() {
        subscriptions = new ArrayList<>();
    }

    public List<String> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<String> urls) {
        subscriptions = new ArrayList<>(urls);
    }

    public void initWhitelistedDomains(List<String> domains) {
        whitelistedDomains = domains == null ? new ArrayList<String>() : new ArrayList<>(domains);
    }

    public void setAcceptableAdsEnabled(boolean enabled) {
        acceptableAdsEnabled = enabled;
    }
}
