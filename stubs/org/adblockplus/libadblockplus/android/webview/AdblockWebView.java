// Stands in for Adblock Plus for Android's AdblockWebView (org.adblockplus:adblock-android-webview):
// a WebView that would filter through the engine; here the engine blocks nothing, so it is a
// plain WebView that keeps what it is given.
package org.adblockplus.libadblockplus.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.sitekey.SiteKeysConfiguration;

public class AdblockWebView extends WebView {
    private AdblockEngineProvider provider;
    private SiteKeysConfiguration siteKeysConfiguration;

    public AdblockWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProvider(AdblockEngineProvider provider) {
        this.provider = provider;
    }

    public void setSiteKeysConfiguration(SiteKeysConfiguration siteKeysConfiguration) {
        this.siteKeysConfiguration = siteKeysConfiguration;
    }
}
