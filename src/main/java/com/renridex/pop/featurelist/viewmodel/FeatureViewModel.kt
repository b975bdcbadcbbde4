/*
 * Owns the adapter for the home feature grid and publishes it through featureItems. The features
 * come from POPFeatureManager's list of features shown on home, and each one is wrapped in a
 * FeatureItem. A click by position logs an analytics event and publishes the feature's enum name
 * through featureName.
 */
package com.renridex.pop.featurelist.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.featurelist.FeatureItem
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPFeatureManager
import androidx.lifecycle.MutableLiveData
import eu.davidea.flexibleadapter.FlexibleAdapter

class FeatureViewModel(application: Application): AndroidViewModel(application) {

    val featureItems = MutableLiveData<FlexibleAdapter<FeatureItem>>()
    private val featureNameMutable = MutableLiveData<String>()
    val featureName: LiveData<String> = featureNameMutable.toSingleEvent()

    /**
     * Starts with no items. loadFeatures fills it, and that happens in init before the adapter is
     * published.
     */
    private val adapter = FlexibleAdapter<FeatureItem>(null)

    init {
        loadFeatures()
        featureItems.value = adapter
    }

    private fun loadFeatures() {
        val featuresToDisplay = POPFeatureManager.getInstance(getApplication<Application>()).featuresDisplayedOnHome()
        val initialFeatureList = featuresToDisplay.map { FeatureItem(it, getApplication<Application>()) }
        adapter.updateDataSet(initialFeatureList)
    }

    fun onFeatureClicked(position: Int) {
        // The position must lie within currentItems, or the lookup throws.
        val featureItem = adapter.currentItems[position] as FeatureItem
        POPAnalyticsManager.getInstance(getApplication<Application>()).sendOpenFeatureInfo(featureItem.feature.toString())
        featureNameMutable.value = featureItem.feature.toString()
    }

    fun refreshFeatures() {
        // Clearing first and then reloading makes the grid match the manager's current list.
        adapter.clear()
        loadFeatures()
    }
}
