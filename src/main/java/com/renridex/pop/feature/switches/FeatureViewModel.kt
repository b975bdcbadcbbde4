/*
 * Backs a generic feature switch screen. Title, subtitle and animation resources and two display
 * flags are fixed once from the feature passed in. User actions then become feature manager calls,
 * analytics events and one-shot results. Results leave through enabledData and through
 * appLockRequest, which toggleFeature fires for APPLOCK instead of enabling it. Enabling APPLOCK
 * is left to a separate enableAppLock call.
 */
package com.renridex.pop.feature.switches

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.R
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPVariationManager

internal class FeatureViewModel(feature: Feature,
                                application: Application) : AndroidViewModel(application) {
    /**
     * Features not listed map to 0, which is never a valid resource id; titleRes and subtitleRes
     * cover the same nine features.
     */
    val titleRes = MutableLiveData<Int>().apply {
        value = when (feature) {
            Feature.SEARCH -> R.string.feature_search_title
            Feature.NEWS -> R.string.feature_news_title
            Feature.SERVICES -> R.string.feature_services_title
            Feature.ADBLOCKER -> R.string.feature_adblocker_title
            Feature.SHIELD -> R.string.feature_shield_title
            Feature.CHAT -> R.string.feature_chat_title
            Feature.APPLOCK -> R.string.feature_applock_title
            Feature.CLEARTABS -> R.string.feature_cleartabs_title
            Feature.HISTORY -> R.string.feature_history_title
            else -> 0
        }
    }

    val subtitleRes = MutableLiveData<Int>().apply {
        value = when (feature) {
            Feature.SEARCH -> R.string.feature_search_subtitle
            Feature.NEWS -> R.string.feature_news_subtitle
            Feature.SERVICES -> R.string.feature_services_subtitle
            Feature.ADBLOCKER -> R.string.feature_adblocker_subtitle
            Feature.SHIELD -> R.string.feature_shield_subtitle
            Feature.CHAT -> R.string.feature_chat_subtitle
            Feature.APPLOCK -> R.string.feature_applock_subtitle
            Feature.CLEARTABS -> R.string.feature_cleartabs_subtitle
            Feature.HISTORY -> R.string.feature_history_subtitle
            else -> 0
        }
    }
    /**
     * Only HISTORY, CHAT, APPLOCK and CLEARTABS have an animation; every other feature, SEARCH
     * included, gets 0.
     */
    val animationRes = MutableLiveData<Int>().apply {
        value = when (feature) {
            Feature.HISTORY -> R.raw.feature_history
            Feature.CHAT -> R.raw.feature_chat
            Feature.APPLOCK -> R.raw.feature_applock
            Feature.CLEARTABS -> R.raw.feature_cleartabs
            else -> 0
        }
    }
    /**
     * chatMode and hasToggle are fixed at construction, true only for CHAT and SEARCH
     * respectively.
     */
    val chatMode = MutableLiveData<Boolean>().apply {
        value = feature == Feature.CHAT
    }
    val hasToggle = MutableLiveData<Boolean>().apply {
        value = feature == Feature.SEARCH
    }

    private val enabledState = MutableLiveData<Boolean>()
    val enabledData: LiveData<Boolean> = enabledState.toSingleEvent()

    private val appLockRequestState = MutableLiveData<Unit>()
    val appLockRequest: LiveData<Unit> = appLockRequestState.toSingleEvent()

    /**
     * Assigned from the constructor parameter in init, so it is set before any method can read it.
     */
    lateinit var feature: Feature

    init {
        this.feature = feature
    }

    fun enableFeature() {
        enabledState.value = true
    }

    fun disableFeature() {
        POPAnalyticsManager.getInstance(getApplication()).sendFeatureInfoDisable(feature.toString())
        // For CHAT, the variation manager decides whether to hide it. cancelFeature then sends a
        // cancel event after the disable event and posts false instead of true.
        when (feature) {
            Feature.CHAT -> {
                if (POPVariationManager.getInstance(getApplication()).hideFeatureButtonsOnHome()) {
                    POPFeatureManager.getInstance(getApplication()).hideFeatureFromHome(feature)
                }
                cancelFeature()
            }
            else -> {
                (POPFeatureManager.getInstance(getApplication()).hideFeatureFromHome(feature))
                // Other features post true after being hidden, the same value enableFeature posts.
                enabledState.value = true
            }
        }
    }

    fun cancelFeature() {
        POPAnalyticsManager.getInstance(getApplication()).sendFeatureInfoCancel(feature.toString())
        enabledState.value = false
    }

    fun toggleFeature() {
        when (feature) {
            Feature.APPLOCK -> {
                // For APPLOCK, only a request is signalled; nothing is enabled and enabledData
                // gets no value.
                appLockRequestState.value = Unit
            }
            else -> {
                POPFeatureManager.getInstance(getApplication()).enableFeature(feature)
                enabledState.value = true
            }
        }
    }

    /**
     * Enables APPLOCK without posting to enabledData, unlike toggleFeature's path for other
     * features.
     */
    fun enableAppLock() {
        POPFeatureManager.getInstance(getApplication()).enableFeature(Feature.APPLOCK)
    }
}
