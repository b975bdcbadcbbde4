/*
 * Lets ViewModelProvider build a TrendingNewsViewModel with the Application, returning it for any
 * requested class via an unchecked cast.
 */
package com.renridex.pop.capture.model

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TrendingNewsViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TrendingNewsViewModel(application) as T
    }

}
