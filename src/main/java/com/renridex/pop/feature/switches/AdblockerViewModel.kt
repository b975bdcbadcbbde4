/*
 * Drives the adblocker opt-in screen. Each user choice updates the feature manager or analytics,
 * then posts a Boolean to enabledState, which observers read through enabledData. Enabling and
 * disabling both post true, so only cancelling posts false. isAdblockerDisabled ignores this state
 * and reads the adblock engine's stored settings directly.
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

class AdblockerViewModel(application: Application) : AndroidViewModel(application) {

    private val enabledState = MutableLiveData<Boolean>()
    val enabledData: LiveData<Boolean> = enabledState.toSingleEvent()

    fun enableAdblocker() {
        POPFeatureManager.getInstance(getApplication()).enableFeature(Feature.ADBLOCKER)
        enabledState.value = true
    }

    fun disableAdblocker() {
        POPAnalyticsManager.getInstance(getApplication()).sendFeatureInfoDisable(Feature.ADBLOCKER.toString())
        POPFeatureManager.getInstance(getApplication()).hideFeatureFromHome(Feature.ADBLOCKER)
        enabledState.value = true
    }

    fun cancelAdblocker() {
        POPAnalyticsManager.getInstance(getApplication()).sendFeatureInfoCancel(Feature.ADBLOCKER.toString())
        enabledState.value = false
    }

    fun isAdblockerDisabled(): Boolean {
        val adblockSettings = AdblockHelper.get().storage.load()
        // Missing settings count as disabled: a null load gives null ?: false, which is false, and
        // negating it returns true.
        return !(adblockSettings?.isAdblockEnabled ?: false)
    }
}
