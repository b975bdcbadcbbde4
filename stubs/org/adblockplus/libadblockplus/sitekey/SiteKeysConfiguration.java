// Stands in for Adblock Plus for Android's SiteKeysConfiguration (org.adblockplus:adblock-android):
// the site-key settings an AdblockWebView is given; nothing here reads them.
package org.adblockplus.libadblockplus.sitekey;

public class SiteKeysConfiguration {
}
