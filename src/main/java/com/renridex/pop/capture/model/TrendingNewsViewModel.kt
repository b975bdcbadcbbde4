/*
 * Exposes the suggestions LiveData of the application's POPSuggestionManager instance, taken once
 * when the ViewModel is constructed.
 */
package com.renridex.pop.capture.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renridex.poplib.manager.POPSuggestionManager

class TrendingNewsViewModel(application: Application) : AndroidViewModel(application) {

    private val suggestionsLiveData = POPSuggestionManager.getInstance(getApplication()).getSuggestionsLiveData()

    fun getSuggestionsLiveData2() = suggestionsLiveData

}
