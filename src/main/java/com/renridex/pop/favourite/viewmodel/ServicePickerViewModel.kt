package com.renridex.pop.favourite.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent

/**
 * Each source is private and exposed only through its toSingleEvent wrapper, so callers observe
 * events and cannot post them.
 */
class ServicePickerViewModel(application: Application) : AndroidViewModel(application) {

    private val serviceIdSource = MutableLiveData<String>()
    private val serviceIdLiveData = serviceIdSource.toSingleEvent()

    private val navigateSource = MutableLiveData<Unit>()
    private val navigateLiveData = navigateSource.toSingleEvent()

    private val refreshSource = MutableLiveData<Unit>()
    private val refreshLiveData = refreshSource.toSingleEvent()

    fun getServiceId(): LiveData<String> = serviceIdLiveData
    fun getNavigateEvents(): LiveData<Unit> = navigateLiveData
    fun getRefreshEvents(): LiveData<Unit> = refreshLiveData

    fun selectService(serviceId: String) {
        serviceIdSource.value = serviceId
    }

    /**
     * Setting Unit again still notifies observers, so every request counts even though the value
     * never changes.
     */
    fun requestRefresh() {
        refreshSource.value = Unit
    }
}
