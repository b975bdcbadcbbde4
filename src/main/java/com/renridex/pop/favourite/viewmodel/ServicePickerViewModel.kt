/*
 * Carries one-shot signals for the service picker: a chosen service id, a navigation request and a
 * refresh request. Each one is written to a private MutableLiveData and exposed through
 * toSingleEvent. selectService and requestRefresh assign value directly, so LiveData requires them
 * to be called on the main thread.
 */
package com.renridex.pop.favourite.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent

class ServicePickerViewModel(application: Application) : AndroidViewModel(application) {

    private val serviceIdSource = MutableLiveData<String>()
    val serviceId: LiveData<String> = serviceIdSource.toSingleEvent()

    private val navigateSource = MutableLiveData<Unit>()
    val navigateEvents: LiveData<Unit> = navigateSource.toSingleEvent()

    private val refreshSource = MutableLiveData<Unit>()
    val refreshEvents: LiveData<Unit> = refreshSource.toSingleEvent()

    fun selectService(serviceId: String) {
        serviceIdSource.value = serviceId
    }

    fun requestRefresh() {
        refreshSource.value = Unit
    }
}
