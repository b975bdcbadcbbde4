/*
 * Drives onboarding: it tracks the welcome screen and each step, and its finish action records
 * completion in several managers. It then tells the UI whether to continue with an invite. Results
 * are pushed into private MutableLiveData sources and exposed only through toSingleEvent wrappers.
 */
package com.renridex.pop.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPVariationManager

class OnboardingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Exactly one of this source and noInviteSource is set on each finishOnboarding call.
     */
    private val inviteFoundSource = MutableLiveData<Unit>()
    val inviteFound: LiveData<Unit> = inviteFoundSource.toSingleEvent()
    private val noInviteSource = MutableLiveData<Unit>()
    val noInvite: LiveData<Unit> = noInviteSource.toSingleEvent()

    //Actions
    fun trackWelcome() {
        POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingWelcome()
        POPVariationManager.getInstance(getApplication()).didShowUpdate()
    }

    /**
     * Marks app lock for later and the intro as shown, sends the analytics events, and sets the
     * finished flag before branching on the invite.
     */
    fun finishOnboarding() {
        POPAppLockManager.getInstance(getApplication()).updateAppLockToLater()
        POPVariationManager.getInstance(getApplication()).didShowIntro() //Shows that we have seen the app's intro
        POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingWelcomeStart()
        POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingEnded()
        POPSharedPreferencesManager.didFinishOnboarding = true
        POPAnalyticsManager.getInstance(getApplication()).sendUserParams()

        // The invite check runs only after all completion bookkeeping. Either observer can
        // therefore rely on onboarding already being marked finished.
        if (POPBranchManager.hasInvite(getApplication())) {
            POPAnalyticsManager.getInstance(getApplication()).sendOnboardingFromInvite(true)
            inviteFoundSource.value = Unit
        } else {
            noInviteSource.value = Unit
        }
    }

    /**
     * The step number is forwarded unchanged to analytics.
     */
    fun trackWelcomeStep(step : Int) {
        POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingWelcomeStep(step)
    }

}
