/*
 * Collects a search provider choice and reports the outcome as a single provider id. Each select
 * method records its provider in selectedProvider, overwriting any earlier choice, and fires that
 * provider's own Unit event. enableSearch then enables the feature and posts the last chosen id,
 * while cancelSearch sends an analytics cancel and posts null.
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
import com.renridex.poplib.model.SearchProviders

class SearchViewModel(private val feature: Feature, application: Application) : AndroidViewModel(application) {

    private val providerIdState = MutableLiveData<Int?>()
    val providerIdData: LiveData<Int?> = providerIdState.toSingleEvent()

    private val duckDuckGoEvent = MutableLiveData<Unit>()
    val duckDuckGoEventData: LiveData<Unit> = duckDuckGoEvent.toSingleEvent()
    private val googleEvent = MutableLiveData<Unit>()
    val googleEventData: LiveData<Unit> = googleEvent.toSingleEvent()
    private val bingEvent = MutableLiveData<Unit>()
    val bingEventData: LiveData<Unit> = bingEvent.toSingleEvent()
    private val qwantEvent = MutableLiveData<Unit>()
    val qwantEventData: LiveData<Unit> = qwantEvent.toSingleEvent()
    /**
     * Null until a select method runs; if enableSearch comes first, it posts null, the same value
     * cancelSearch posts.
     */
    private var selectedProvider: SearchProviders? = null

    fun enableSearch() {
        // Uses the feature given to the constructor, whereas cancelSearch always reports
        // Feature.SEARCH.
        POPFeatureManager.getInstance(getApplication()).enableFeature(feature)
        providerIdState.value = selectedProvider?.id
    }

    fun cancelSearch() {
        POPAnalyticsManager.getInstance(getApplication()).sendFeatureInfoCancel(Feature.SEARCH.toString())
        providerIdState.value = null
    }


    fun selectDuckDuckGo() {
        selectedProvider = SearchProviders.DUCKDUCKGO
        duckDuckGoEvent.value = Unit
    }

    fun selectGoogle() {
        selectedProvider = SearchProviders.GOOGLE
        googleEvent.value = Unit
    }

    fun selectQwant() {
        selectedProvider = SearchProviders.QWANT
        qwantEvent.value = Unit
    }

    fun selectBing() {
        selectedProvider = SearchProviders.BING
        bingEvent.value = Unit
    }
}
