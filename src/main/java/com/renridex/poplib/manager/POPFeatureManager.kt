/*
 * Keeps two string sets in POPSharedPreferencesManager, the enabled features and the features
 * hidden from home, and reads them back through Feature.valueOf. Enabling or disabling rewrites
 * the enabled set, sends an analytics event and runs per-feature side effects on ad blocking, chat
 * room, app lock and tab clearing; enabling most features also enables BROWSER. Whether a feature
 * shows on home depends on the hidden set (always plus CHAT) and on whether POPVariationManager
 * hides feature buttons. The default* methods and resetFeatures bundle these calls into presets,
 * and start runs a one-time migration guarded by a stored marker.
 */
package com.renridex.poplib.manager

import android.content.Context

import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.helpers.SingletonHolder

class POPFeatureManager private constructor(val context: Context) {

    /**
     * The constructor is private, so instances come only through this companion, which is handed
     * the constructor reference and a Context.
     */
    companion object : SingletonHolder<POPFeatureManager, Context>(::POPFeatureManager)

    /**
     * Removes the feature from the hidden set only when it is not currently shown. Because
     * featuresHiddenOnHome appends CHAT, the saved set then contains CHAT too. When the variation
     * hides feature buttons the check always passes, so the feature is removed even if it was
     * shown.
     */
    private fun displayFeatureInHome(feature: Feature) {
        if (shouldDisplayFeatureOnHome(feature).not()) {
            val hiddenFeatures = featuresHiddenOnHome().toMutableList()
            hiddenFeatures.remove(feature)

            saveFeaturesOnHome(hiddenFeatures)
        }
    }

    /**
     * Stores each feature by toString. The readers parse with Feature.valueOf, so the string must
     * match a constant name. Duplicates collapse, so [CHAT, CHAT] saves a single entry.
     */
    private fun getHashSet(features: List<Feature>): HashSet<String> {
        return ArrayList<String>().apply {
            features.forEach { add(it.toString()) }
        }.toHashSet()
    }

    private fun saveFeaturesEnabled(features: List<Feature>) {
        POPSharedPreferencesManager.featuresEnabled = getHashSet(features)
    }

    private fun saveFeaturesOnHome(features: List<Feature>) {
        POPSharedPreferencesManager.featuresHiddenFromHome = getHashSet(features)
    }

    fun defaultFeatureVariationSearch() {
        enableFeature(Feature.SEARCH, fromBurgerMenu = false, fromRule = true)
    }

    fun defaultFeatureVariationSearchNewsService() {
        enableFeature(Feature.SEARCH, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.NEWS, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.SERVICES, fromBurgerMenu = false, fromRule = true)

        // Seeds the default service favourites alongside enabling SERVICES.
        ServiceManager.getInstance(context).seedDefaultFavourites()

        POPSharedPreferencesManager.selectedOnboardingCategories =
            listOf(POPSuggestionManager.SuggestionCategory.NEWS.categoryName)
    }

    /**
     * HISTORY is enabled and then disabled in the same run, so its enable and disable events are
     * both sent while the final stored state leaves it off. BROWSER and SEARCH stay enabled.
     */
    fun defaultFeaturesExistingUser() {
        enableFeature(Feature.HISTORY, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.BROWSER, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.SEARCH, fromBurgerMenu = false, fromRule = true)
        disableFeature(Feature.ADBLOCKER, fromBurgerMenu = false)
        disableFeature(Feature.SHIELD, fromBurgerMenu = false)

        disableFeature(Feature.HISTORY, fromBurgerMenu = false)

        hideFeatureFromHome(feature = Feature.ADBLOCKER)
        hideFeatureFromHome(feature = Feature.SHIELD)
        hideFeatureFromHome(feature = Feature.HISTORY)

    }

    /**
     * HISTORY is hidden before it is enabled, although enableFeature hides it again. The ADBLOCKER
     * and SHIELD disables send events even if they were already off.
     */
    fun defaultFeaturesOnUpdate() {
        disableFeature(Feature.ADBLOCKER, fromBurgerMenu = false)
        disableFeature(Feature.SHIELD, fromBurgerMenu = false)

        hideFeatureFromHome(feature = Feature.ADBLOCKER)
        hideFeatureFromHome(feature = Feature.SHIELD)

        hideFeatureFromHome(feature = Feature.HISTORY)
        enableFeature(Feature.HISTORY)

        enableFeature(Feature.NEWS, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.CHAT, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.BROWSER, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.SERVICES, fromBurgerMenu = false, fromRule = true)
        enableFeature(Feature.SEARCH, fromBurgerMenu = false, fromRule = true)
    }

    /**
     * The analytics event and the side effects below run even when the feature was already
     * disabled.
     */
    fun disableFeature(feature: Feature, fromBurgerMenu: Boolean = false) {
        if (isFeatureEnabled(feature)) {
            enabledFeatures().toMutableList().apply {
                remove(feature)
                saveFeaturesEnabled(this)
            }
        }

        POPAnalyticsManager.getInstance(context).sendDisableFeature(feature.toString(), fromBurgerMenu)

        when (feature) {
            Feature.NEWS -> {
                POPSharedPreferencesManager.selectedOnboardingCategories = arrayListOf()

                POPSuggestionManager.getInstance(context).resetSuggestions()
            }
            Feature.ADBLOCKER, Feature.SHIELD -> {
                // The other flag is checked after the removal. For example, disabling SHIELD while
                // ADBLOCKER is still enabled keeps the ad blocker on, and disabling the last of
                // the two turns it off.
                val finalState = isFeatureEnabled(Feature.ADBLOCKER) || isFeatureEnabled(Feature.SHIELD)
                POPAdBlockManager.getInstance(context).updateAdBlockerState(finalState)
            }
            Feature.SERVICES -> {
                // Makes SERVICES shown on home again as it is disabled.
                displayFeatureInHome(feature)
            }
            Feature.CHAT -> {
                // Stores the serverUid of the room, or null when initOrGetPOPShotsRoom returns
                // null.
                POPSharedPreferencesManager.currentChatRoom = POPRoomManager
                    .getInstance(context)
                    .initOrGetPOPShotsRoom()
                    ?.serverUid
            }
            Feature.APPLOCK -> {
                // The lock mode changes only once a lock date has been set.
                if (POPSharedPreferencesManager.appLockDate != null) {
                    POPSharedPreferencesManager.appLockMode = LockMode.DISABLED
                }
            }

            Feature.CLEARTABS -> {
                POPSharedPreferencesManager.clearAllTabsOnExit = false
                POPSharedPreferencesManager.shouldShowAlertClearAllTabsOnExit = false
            }

            else -> {}
        }
    }

    fun enableFeature(feature: Feature, fromBurgerMenu: Boolean = false, fromRule: Boolean = false) {
        // Hiding runs before the early return, so even an already enabled feature is removed from
        // home.
        hideFeatureFromHome(feature)

        if (isFeatureEnabled(feature)) return

        enabledFeatures().toMutableList().apply {
            add(feature)
            saveFeaturesEnabled(this)
        }

        POPAnalyticsManager.getInstance(context).sendEnableFeature(feature.toString(), fromBurgerMenu, fromRule)

        // Recursing into BROWSER ends after one level. For example, enabling NEWS enables BROWSER,
        // whose own call reaches this line and calls enableFeature(BROWSER) again, which returns
        // at the isFeatureEnabled check.
        if (feature != Feature.CHAT && feature != Feature.APPLOCK) {
            enableFeature(Feature.BROWSER, fromBurgerMenu = fromBurgerMenu, fromRule = fromRule)
        }

        if (feature == Feature.CHAT) {
            POPSharedPreferencesManager.currentChatRoom = POPRoomManager.getInstance(context).getCurrentRoom()
        }

        if (feature == Feature.ADBLOCKER || feature == Feature.SHIELD)
            POPAdBlockManager.getInstance(context).updateAdBlockerState(true)

        if (feature == Feature.CLEARTABS) {
            POPSharedPreferencesManager.clearAllTabsOnExit = true
            POPSharedPreferencesManager.shouldShowAlertClearAllTabsOnExit = false
        }

        if (feature == Feature.APPLOCK) {
            if (POPSharedPreferencesManager.appLockDate != null) {
                POPSharedPreferencesManager.appLockMode = LockMode.TIME1
            }
        }
    }

    /**
     * Feature.valueOf throws IllegalArgumentException for a stored name that is not a Feature
     * constant. The order follows the stored HashSet, not the enum order.
     */
    fun enabledFeatures(): List<Feature> {
        return ArrayList<Feature>().apply {
            POPSharedPreferencesManager.featuresEnabled.forEach { add(Feature.valueOf(it)) }
        }
    }

    /**
     * Returns an empty list when the variation hides feature buttons. Otherwise it returns every
     * constant in enum order except the hidden ones (CHAT included), BROWSER and CLEARTABS.
     */
    fun featuresDisplayedOnHome(): List<Feature> {
        if (POPVariationManager.getInstance(context).hideFeatureButtonsOnHome())
            return emptyList()

        val hiddenFeatures = featuresHiddenOnHome()
        return arrayListOf<Feature>().apply {
            Feature.values().forEach {
                if (hiddenFeatures.contains(it).not()
                    && it != Feature.BROWSER
                    && it != Feature.CLEARTABS
                ) {
                    add(it)
                }
            }
        }
    }

    fun featuresHiddenOnHome(): List<Feature> {
        // Chat is always treated as hidden on home
        return POPSharedPreferencesManager.featuresHiddenFromHome.map { Feature.valueOf(it) }
            .toMutableList()
            .apply { add(Feature.CHAT) }
    }

    /**
     * A feature is never added twice, but the set is saved on every call, which also persists
     * CHAT.
     */
    fun hideFeatureFromHome(feature: Feature) {
        val hiddenFeatures = featuresHiddenOnHome().toMutableList()
        if (hiddenFeatures.contains(feature).not())
            hiddenFeatures.add(feature)

        saveFeaturesOnHome(hiddenFeatures)
    }

    fun isFeatureEnabled(feature: Feature): Boolean {
        // Because CHAT always reads as disabled, enableFeature never returns early for it, and
        // disableFeature never removes it from the stored set.
        if (feature == Feature.CHAT) {
            return false
        }
        return enabledFeatures().contains(feature)
    }

    fun resetFeatures() {
        // Sends a disable event for every constant, whether or not it was enabled.
        Feature.values().forEach {
            disableFeature(it)
        }

        POPSharedPreferencesManager.apply {
            // Clearing the hidden set runs after the disables, so SERVICES, which disableFeature
            // had just made visible, is cleared anyway.
            featuresHiddenFromHome = hashSetOf()
            clearAllTabsOnExit = false
            shouldShowAlertClearAllTabsOnExit = true
        }

        // The preset re-enables SEARCH, NEWS and SERVICES, which also hides them from home and
        // enables BROWSER.
        if (POPVariationManager
                .getInstance(context)
                .hideFeatureButtonsOnHome()
        ) {
            defaultFeatureVariationSearchNewsService()
        }

        POPSharedPreferencesManager.appLockDate = null
    }

    fun shouldDisplayBurgerMenuRedDot(): Boolean {
        // Despite the variable name, this value only says whether the variation hides feature
        // buttons. The red dot can show only in that case.
        val shouldDisplayRedDot = POPVariationManager
            .getInstance(context)
            .hideFeatureButtonsOnHome()
        if (shouldDisplayRedDot.not()) return false

        val hiddenFeatures = featuresHiddenOnHome()
        // The red dot shows when any constant other than BROWSER is not in the hidden set. Unlike
        // featuresDisplayedOnHome, CLEARTABS counts here.
        return Feature.values().filter { hiddenFeatures.contains(it).not() && it != Feature.BROWSER }.isNotEmpty()
    }

    fun shouldDisplayFeatureOnHome(feature: Feature): Boolean {
        if (POPVariationManager.getInstance(context).hideFeatureButtonsOnHome()) return false
        return featuresHiddenOnHome().contains(feature).not()
    }

    /**
     * Has the reverse gate of shouldDisplayFeatureOnHome. A feature gets a dot only when buttons
     * are hidden and the feature is not in the hidden set.
     */
    fun shouldDisplayRedDot(feature: Feature): Boolean {
        val shouldDisplayRedDot = POPVariationManager
            .getInstance(context)
            .hideFeatureButtonsOnHome()

        if (shouldDisplayRedDot.not()) return false

        return featuresHiddenOnHome().contains(feature).not()
    }

    fun start() {
        var value = ""
        "2.24.0".split(".").forEach { value += it }
        var valueInt = 0
        // Any exception, including a NumberFormatException from toInt or one thrown by a
        // disableFeature side effect, is swallowed. The migration marker is then not written, so
        // the block runs again on the next call.
        try {
            valueInt = value.toInt()

            if (POPSharedPreferencesManager.alreadyMigrated(
                    2221.toString(),
                    "feature"
                ).not()
            ) {
                // With 2240, this comparison against 2221 is true, so an enabled HISTORY is
                // disabled.
                if (valueInt >= 2221) {
                    if (isFeatureEnabled(Feature.HISTORY)) {
                        disableFeature(
                            Feature.HISTORY,
                            false
                        )
                    }
                }

                // CLEARTABS is disabled, which sets clearAllTabsOnExit to false, if the flag was
                // on or if feature buttons are visible. It stays untouched only when the flag is
                // off and buttons are hidden.
                if (POPSharedPreferencesManager.clearAllTabsOnExit) {
                    disableFeature(
                        Feature.CLEARTABS
                    )
                } else {
                    if (POPVariationManager.getInstance(
                            context
                        ).hideFeatureButtonsOnHome().not()
                    ) {
                        disableFeature(
                            Feature.CLEARTABS
                        )
                    }
                }
                // Writing the marker last means a failure earlier in the block leaves the
                // migration pending.
                POPSharedPreferencesManager.setMigration(2221.toString(), "feature")
            }
        } catch (e: Exception) {

        }

    }
}
