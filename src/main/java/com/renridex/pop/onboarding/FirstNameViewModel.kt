/*
 * Stores the first name typed during onboarding on the shared auth manager and signals the screen
 * once it is set. It also reports whether an invite is pending and sends the profile-screen
 * analytics event.
 */
package com.renridex.pop.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBranchManager

class FirstNameViewModel(application: Application) : AndroidViewModel(application) {

    private val firstNameEvent = MutableLiveData<Unit>()
    val isFirstNameSaved: LiveData<Unit> = firstNameEvent.toSingleEvent()

    fun saveFirstName(firstName: String) {
        POPAuthManager.getInstance(getApplication()).tempFirstname = firstName
        // The event fires only after the name is stored, so an observer of isFirstNameSaved can
        // read tempFirstname right away.
        firstNameEvent.value = Unit
    }

    fun hasBranchInvite(): Boolean {
        return POPBranchManager.hasInvite(getApplication())
    }

    fun trackProfileScreen() {
        POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingProfile()
    }
}
