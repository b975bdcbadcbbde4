/*
 * Builds a SearchViewModel from the stored feature and application for every request, ignoring
 * modelClass; the unchecked cast returns it as whatever type was asked for.
 */
package com.renridex.pop.feature.switches

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renridex.poplib.manager.Feature

@Suppress("UNCHECKED_CAST")
class SearchViewModelFactory(
        private val feature: Feature,
        private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchViewModel(
                feature,
                application) as T
    }
}
