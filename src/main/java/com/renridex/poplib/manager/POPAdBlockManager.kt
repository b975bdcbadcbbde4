/*
 * Wraps the libadblockplus AdblockHelper in a per-process singleton. initEngine sets up the helper
 * with bundled copies of three filter lists and an engine-created listener that applies the stored
 * settings. When nothing is stored yet, it saves default settings from a background coroutine.
 * updateAdBlockerState builds fresh settings, saves them and applies them to the live engine.
 * Which lists are subscribed depends on the ADBLOCKER and SHIELD feature flags, and the whitelist
 * comes from ServiceManager. The query methods reload stored settings on every call and use the
 * helper's storage and provider that initEngine sets up.
 */
package com.renridex.poplib.manager

import android.content.Context
import com.renridex.pop.R
import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.helpers.SingletonHolder
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.adblockplus.libadblockplus.android.AdblockEngine
import org.adblockplus.libadblockplus.android.AdblockEngineProvider
import org.adblockplus.libadblockplus.android.settings.AdblockHelper
import org.adblockplus.libadblockplus.android.settings.AdblockSettings
import org.adblockplus.libadblockplus.sitekey.SiteKeysConfiguration

/**
 * Instances are created only through the SingletonHolder companion, which is handed the private
 * constructor.
 */
class POPAdBlockManager private constructor(val context:Context) {
    companion object: SingletonHolder<POPAdBlockManager, Context>(::POPAdBlockManager)

    /**
     * Used when no settings are stored, so the first initEngine saves ad blocking as off.
     */
    private var isEnabledByDefault = false

    /**
     * The same three strings key both the preload map and the subscription list, so a preloaded
     * copy only matches if both use identical URLs.
     */
    private val easyListUrl = POPApiManager.hostUrl("https://easylist.to/easylist/easylist.txt")
    private val easyListCookieUrl = POPApiManager.hostUrl("https://secure.fanboy.co.nz/fanboy-cookiemonster.txt")
    private val easyListPrivacyUrl = POPApiManager.hostUrl("https://easylist.to/easylist/easyprivacy.txt")
    /**
     * Example: with ADBLOCKER on and SHIELD off the engine gets the easylist and cookie lists;
     * with both off it gets an empty list even when isEnabled is true.
     */
    private fun loadAdBlockerSettings(engine: AdblockEngine, settings: AdblockSettings) {
        //now work directly with AdblockEngine
        engine.isEnabled = settings.isAdblockEnabled

        // subscribe to the lists of the enabled features
        val subs = ArrayList<String>()
        if (POPFeatureManager.getInstance(context).isFeatureEnabled(Feature.ADBLOCKER)) {
            subs.add(easyListUrl)
            subs.add(easyListCookieUrl)

        }
        if (POPFeatureManager.getInstance(context).isFeatureEnabled(Feature.SHIELD)) {
            subs.add(easyListPrivacyUrl)
        }
        // Clearing first drops lists belonging to features that have since been disabled.
        engine.clearSubscriptions()
        engine.subscriptions = subs

        engine.initWhitelistedDomains(settings.whitelistedDomains)

        engine.setAcceptableAdsEnabled(settings.isAcceptableAdsEnabled)
    }

    fun initEngine() {
        val basePath = context.getDir("adblock", Context.MODE_PRIVATE).absolutePath
        // Maps each subscription URL to a bundled raw resource, so the engine can use the local
        // copy for that list.
        val preloadSubscriptions = HashMap<String, Int>()
        preloadSubscriptions[easyListUrl] = R.raw.easylist
        preloadSubscriptions[easyListCookieUrl] = R.raw.easylist_cookie
        preloadSubscriptions[easyListPrivacyUrl] = R.raw.easylist_privacy
        AdblockHelper.get()
            .init(context, basePath, "ADBLOCK")
            .preloadSubscriptions("ADBLOCK_PRELOAD", preloadSubscriptions)
            .addEngineCreatedListener(
            AdblockEngineProvider.EngineCreatedListener { engine ->
                val adblockSettings = AdblockHelper.get().storage.load()
                // With no stored settings the listener leaves the engine as created; the default
                // save below applies them later.
                if (adblockSettings != null) {
                    loadAdBlockerSettings(engine, adblockSettings)
                }
            })

        val adblockSettings = AdblockHelper.get().storage.load()
        // The default save runs on Dispatchers.Default because updateAdBlockerState blocks in
        // waitForReady; GlobalScope keeps it running regardless of any caller's lifecycle.
        if (adblockSettings==null) {
            GlobalScope.launch(Dispatchers.Default) {
                updateAdBlockerState(isEnabledByDefault)
            }
        }
    }

    /**
     * Before the first save this returns isEnabledByDefault, which is false.
     */
    fun isEnabled():Boolean {
        val adblockSettings = AdblockHelper.get().storage.load()
        if (adblockSettings!=null) {
            return adblockSettings.isAdblockEnabled
        }
        return isEnabledByDefault
    }

    /**
     * The URL is reduced with getDomainName and then checked for an exact match in the stored
     * whitelist; with nothing stored it returns false.
     */
    fun isWhiteListedDomain(url:String):Boolean {
        val adblockSettings = AdblockHelper.get().storage.load()
        val whiteListedDomains = adblockSettings?.whitelistedDomains
        val prD = ServiceManager.ServiceNameProvider.getInstance(context).getDomainName(url)
        if (whiteListedDomains!=null) {
            return whiteListedDomains.contains(prD)
        }
        return false
    }

    fun provider(): AdblockEngineProvider {
        return AdblockHelper.get().provider
    }

    fun siteKeyConfiguration(): SiteKeysConfiguration {
        return AdblockHelper.get().siteKeysConfiguration
    }

    /**
     * Blocks until the engine is ready, so call it off the main thread. Each call builds new
     * settings, forcing acceptable ads off and replacing the whitelist entirely with the hosts
     * from ServiceManager.
     */
    fun updateAdBlockerState(enabled:Boolean) {
        // retain(true) requests the engine asynchronously, and waitForReady waits for it, so
        // provider().engine below is usable.
        provider().retain(true)
        provider().waitForReady()
        val adblockSettings = AdblockSettings()
        adblockSettings.isAcceptableAdsEnabled = false
        //now work directly with AdblockEngine
        adblockSettings.isAdblockEnabled = enabled
        // The cast throws ClassCastException if the provider instance is not a ServiceManager.
        val wList = (ServiceManager.ServiceNameProvider.getInstance(context) as ServiceManager).getAdBlockingHosts()
        adblockSettings.whitelistedDomains = wList.toList()
        //finally get a handle of engine for setup
        AdblockHelper.get().storage.save(adblockSettings)
        val engine = provider().engine
        loadAdBlockerSettings(engine, adblockSettings)
    }
}
