/*
 * Lets the UI raise an update event and apply the feature defaults for an update. showUpdate
 * pushes Unit into a source that only this class writes.
 */
package com.renridex.pop.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPFeatureManager

class UpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val updateSource = MutableLiveData<Unit>()
    /**
     * The setter is private, so observers can read this stream but never replace it.
     */
    var update: LiveData<Unit> = updateSource.toSingleEvent()
        private set

    fun showUpdate() {
        updateSource.value = Unit
    }

    fun applyUpdateDefaults() {
        POPFeatureManager.getInstance(getApplication()).defaultFeaturesOnUpdate()
    }

}
