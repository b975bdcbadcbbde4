/*
 * Picks one test variation per install, stores its enum name in
 * POPSharedPreferencesManager.currentVariation, and answers UI questions from it. initVariation or
 * initVariationWithValue must run first: until a valid name is stored, getCurrentVariation returns
 * null and every comparison against a variation is false. Picking a variation can also push
 * feature defaults into POPFeatureManager and send user params through POPAnalyticsManager. The
 * other should/did pairs read and set one-time display flags in the same preferences store.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.os.Build
import com.renridex.pop.BuildConfig
import com.renridex.poplib.helpers.SingletonHolder
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class POPVariationManager private constructor(val context: Context) {

    private val TAG: String = POPVariationManager::class.java.simpleName

    /**
     * The stored preference value is the entry's name, not its getId value, so renaming an entry
     * makes stored values unparseable.
     */
    enum class Variation {
        NONE,

        SHOW_SUGGESTION_PICKER,
        SHOW_ADD_WEBAPP_COACHMARK,
        COACH_MARK_2A,
        SLIDER_COACH_MARK_2B,
        ADD_9_PROGRESS_2C,
        SPACE_SAVED_2D,
        PICKER_NORMAL_CAPTURE_3A,
        PICKER_DIRECT_SAVE_3B,
        INTRO1_COLLECTION_EXPLORE_4A,
        NOINTRO_COLLECTION_EXPLORE_4B,
        INTRO1_EXPLORE_ON_CARD_4C,
        NOINTRO_EXPLORE_ON_CARD_4D,
        INTRO_SERVICE_SELECT_5A,
        INTRO_ADD_COACHMARK_5B,
        INTRO_DIRECT_HOME_5C,
        INTRO_PROGRESS_CONTACT_LIST_6A,
        INTRO_SIGNUP_CONTACT_LIST_6B,
        INTRO_SIGNUP_DIRECT_SHARE_6C,
        POPSHOT,
        WEB_CHAT,
        CHATBOT_SUGGESTION_9A,
        CHATBOT_LINK_9B,
        NO_CHATBOT_9C,
        CHATBOT_10A,
        INTRO_HOME_10B,
        WAVE_11A,
        WAVE_11B,
        WAVE_11C,
        STEP_INTRO_12A,
        SHORT_INTRO_12B,
        NO_INTRO_12C,
        INTRO_ANIM_13A,
        NO_INTRO_13B,
        NO_FEATURE_ENABLED_14A,
        SEARCH_ENABLED_14B,
        SEARCH_SERVICE_NEWS_ENABLED_14C,
        NO_FEATURE_ENABLED_15A,
        FEATURE_BURGER_MENU_15B,
        SEARCH_SERVICE_NEWS_ENABLED_15C;

        /**
         * Ids are the test number plus the arm letter, e.g. COACH_MARK_2A gives "2A" and NONE
         * gives "0"; the when must cover every entry, so an entry added without an id will not
         * compile.
         */
        internal fun getId(): String {
            return when (this) {
                NONE -> "0"
                SHOW_SUGGESTION_PICKER -> "1A"
                SHOW_ADD_WEBAPP_COACHMARK -> "1B"
                COACH_MARK_2A -> "2A"
                SLIDER_COACH_MARK_2B -> "2B"
                ADD_9_PROGRESS_2C -> "2C"
                SPACE_SAVED_2D -> "2D"
                PICKER_NORMAL_CAPTURE_3A -> "3A"
                PICKER_DIRECT_SAVE_3B -> "3B"
                INTRO1_COLLECTION_EXPLORE_4A -> "4A"
                NOINTRO_COLLECTION_EXPLORE_4B -> "4B"
                INTRO1_EXPLORE_ON_CARD_4C -> "4C"
                NOINTRO_EXPLORE_ON_CARD_4D -> "4D"
                INTRO_SERVICE_SELECT_5A -> "5A"
                INTRO_ADD_COACHMARK_5B -> "5B"
                INTRO_DIRECT_HOME_5C -> "5C"
                INTRO_PROGRESS_CONTACT_LIST_6A -> "6A"
                INTRO_SIGNUP_CONTACT_LIST_6B -> "6B"
                INTRO_SIGNUP_DIRECT_SHARE_6C -> "6C"
                POPSHOT -> "8A"
                WEB_CHAT -> "8B"
                CHATBOT_SUGGESTION_9A -> "9A"
                CHATBOT_LINK_9B -> "9B"
                NO_CHATBOT_9C -> "9C"
                CHATBOT_10A -> "10A"
                INTRO_HOME_10B -> "10B"
                WAVE_11A -> "11A"
                WAVE_11B -> "11B"
                WAVE_11C -> "11C"
                STEP_INTRO_12A -> "12A"
                SHORT_INTRO_12B -> "12B"
                NO_INTRO_12C -> "12C"
                INTRO_ANIM_13A -> "13A"
                NO_INTRO_13B -> "13B"
                NO_FEATURE_ENABLED_14A -> "14A"
                SEARCH_ENABLED_14B -> "14B"
                SEARCH_SERVICE_NEWS_ENABLED_14C -> "14C"
                NO_FEATURE_ENABLED_15A -> "15A"
                FEATURE_BURGER_MENU_15B -> "15B"
                SEARCH_SERVICE_NEWS_ENABLED_15C -> "15C"
            }
        }

        /**
         * Only the three 15x entries return true, so they are the pool initVariation draws from on
         * API 26 and above.
         */
        internal fun isActiveVariation(): Boolean {
            return when (this) {
                NONE -> false
                NO_FEATURE_ENABLED_15A -> true
                FEATURE_BURGER_MENU_15B -> true
                SEARCH_SERVICE_NEWS_ENABLED_15C -> true
                else -> false
            }
        }

        /**
         * Returns the same three 15x entries as isActiveVariation, so devices below API 26 draw
         * from an identical pool.
         */
        internal fun isActiveOlderDeviceVariation(): Boolean {
            return when (this) {
                NO_FEATURE_ENABLED_15A -> true
                FEATURE_BURGER_MENU_15B -> true
                SEARCH_SERVICE_NEWS_ENABLED_15C -> true
                else -> false
            }
        }
    }

    /**
     * A null preference, or a name that matches no entry, yields null, which initVariation treats
     * as not yet assigned.
     */
    fun getCurrentVariation(): Variation? {
        POPSharedPreferencesManager.currentVariation?.let {
            try {
                val variation = Variation.valueOf(it)
                return variation
            } catch (exc: IllegalArgumentException) {
                // Unknown variation
            }
        }

        return null
    }

    /**
     * Gives e.g. "15B" for FEATURE_BURGER_MENU_15B, or "/" when nothing valid is stored.
     */
    fun getCurrentVariationId(): String {
        getCurrentVariation()?.let { madVariation ->
            madVariation.getId()?.let {
                return it
            }
        }

        return "/"
    }

    fun hideFeatureButtonsOnHome(): Boolean {
        return getCurrentVariation() == Variation.FEATURE_BURGER_MENU_15B
    }

    /**
     * Runs only when no valid variation is stored, so an assignment is kept across launches, while
     * an unparseable stored name is overwritten.
     */
    fun initVariation() {
        if (getCurrentVariation() == null) {
            val element: Variation?
            if (BuildConfig.forceDefaultVariation) {
                // Forced builds skip the draw and get NO_FEATURE_ENABLED_15A, which matches no
                // feature-default branch below.
                element = Variation.NO_FEATURE_ENABLED_15A
            } else {
                // random() picks uniformly and throws on an empty list, so each filter must keep
                // at least one active entry.
                element = if (Build.VERSION.SDK_INT >= 26) {
                    // random if Android API is >= 26
                    Variation.values().filter { it.isActiveVariation() }.random()
                } else {
                    // random among the variations active on older devices
                    Variation.values().filter { it.isActiveOlderDeviceVariation() }.random()
                }
            }

            POPSharedPreferencesManager.currentVariation = element.toString()
            // Reads the stored value back: a draw of SEARCH_SERVICE_NEWS_ENABLED_15C calls
            // defaultFeatureVariationSearchNewsService, while 15A leaves feature defaults
            // untouched.
            if (getCurrentVariation() == Variation.SEARCH_ENABLED_14B) {
                POPFeatureManager.getInstance(context).defaultFeatureVariationSearch()
            } else if (getCurrentVariation() == Variation.SEARCH_SERVICE_NEWS_ENABLED_14C || getCurrentVariation() == Variation.FEATURE_BURGER_MENU_15B ||
                getCurrentVariation() == Variation.SEARCH_SERVICE_NEWS_ENABLED_15C) {
                POPFeatureManager.getInstance(context).defaultFeatureVariationSearchNewsService()
            }

            val message = "Init Variation - " + getCurrentVariation()
            POPAnalyticsManager.getInstance(context).sendUserParams()
        }
    }

    /**
     * Stores a variation given by enum name, only when none is stored yet; a null name does
     * nothing, and unlike initVariation no POPFeatureManager defaults are applied.
     */
    fun initVariationWithValue(variationName: String?) {
        if (getCurrentVariation() != null) {
            return
        }

        variationName?.let {
            try {
                val variation = Variation.valueOf(it)
                POPSharedPreferencesManager.currentVariation = variation.toString()
                val message = "Init Variation with value - " + getCurrentVariation()
                POPAnalyticsManager.getInstance(context).sendUserParams()
            } catch (exc: IllegalArgumentException) {
                // A name that matches no entry, e.g. "WAVE_99", falls back to the random draw.
                initVariation()
            }
        }
    }

    /**
     * Clears the flag that didShowIntro sets, so shouldShowIntro returns true again.
     */
    fun resetShowIntro() {
        POPSharedPreferencesManager.didShowIntro = false
    }

    /**
     * Forced-default builds always show the banner without reading remote config.
     */
    fun shouldDisplayInvitationBanner(): Boolean {
        if (BuildConfig.forceDefaultVariation) {
            return true
        }
        val banner: String = FirebaseRemoteConfig.getInstance().getString("display_invite_banner")
        // This is a case-sensitive substring test: "true" passes, but "TRUE" or "false" do not.
        return banner.contains("true")
    }

    fun shouldShowAnimation(): Boolean {
        return getCurrentVariation() == Variation.INTRO_ANIM_13A
    }

    /**
     * Stays true until didShowChatMaintenance sets didShowMaintenance.
     */
    fun shouldShowAppMaintenance(): Boolean {
        return !POPSharedPreferencesManager.didShowMaintenance
    }

    /**
     * True only for a user POPAuthManager reports as connected, and only until didShowUpdate is
     * called.
     */
    fun shouldShowAppUpdate(): Boolean {
        return POPAuthManager.getInstance(context).isConnected() && !POPSharedPreferencesManager.didShowUpdate
    }

    fun shouldShowChatBot(): Boolean {
        return false
    }

    fun shouldShowCelebration(): Boolean {
        return true
    }

    fun shouldShowIntro(): Boolean {
        return !POPSharedPreferencesManager.didShowIntro
    }

    fun shouldShowNoIntro(): Boolean {
        return getCurrentVariation() == Variation.NO_INTRO_13B
    }

    fun shouldShowRoomCreation(): Boolean {
        return false
    }

    /**
     * True for chatbot arms 9A or 10A, false for any other variation or none.
     */
    fun showChatBotWithSuggestionAction(): Boolean {
        return getCurrentVariation() == Variation.CHATBOT_SUGGESTION_9A || getCurrentVariation() == Variation.CHATBOT_10A
    }

    fun didShowUpdate() {
        POPSharedPreferencesManager.didShowUpdate = true
    }

    /**
     * Sets a preference flag that no method in this class reads.
     */
    fun didPlayChatBot() {
        POPSharedPreferencesManager.didPlayChatBot = true
    }

    fun didShowChatMaintenance() {
        POPSharedPreferencesManager.didShowMaintenance = true
    }

    fun didShowIntro() {
        POPSharedPreferencesManager.didShowIntro = true
    }

    /**
     * Passes the private constructor to SingletonHolder as the factory that takes a Context, so
     * instances are created only through this companion.
     */
    companion object : SingletonHolder<POPVariationManager, Context>(::POPVariationManager)
}
