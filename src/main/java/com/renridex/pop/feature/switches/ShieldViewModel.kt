/*
 * Runs the same opt-in flow as the adblocker model, for the shield feature. enableShield and
 * disableShield update the feature manager and both post true; cancelShield logs a cancel and
 * posts false. isShieldDisabled reads the same adblock engine setting the adblocker model reads,
 * not a shield-specific one.
 */
package com.renridex.pop.feature.switches

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPFeatureManager
import org.adblockplus.libadblockplus.android.settings.AdblockHelper

class ShieldViewModel(application: Application) : AndroidViewModel(application) {

    private val enabledState = MutableLiveData<Boolean>()
    val enabledData: LiveData<Boolean> = enabledState.toSingleEvent()

    fun enableShield() {
        POPFeatureManager.getInstance(getApplication()).enableFeature(Feature.SHIELD)
        enabledState.value = true
    }

    fun disableShield() {
        POPAnalyticsManager.getInstance(getApplication()).sendFeatureInfoDisable(Feature.SHIELD.toString())
        POPFeatureManager.getInstance(getApplication()).hideFeatureFromHome(Feature.SHIELD)
        enabledState.value = true
    }

    fun cancelShield() {
        POPAnalyticsManager.getInstance(getApplication()).sendFeatureInfoCancel(Feature.SHIELD.toString())
        enabledState.value = false
    }

    fun isShieldDisabled(): Boolean {
        val adblockSettings = AdblockHelper.get().storage.load()
        // Missing stored settings count as disabled, since null falls back to false before
        // negation.
        return !(adblockSettings?.isAdblockEnabled ?: false)
    }
}
