/*
 * Builds a HistoryViewModel for the given application; modelClass is not consulted, so the
 * unchecked cast assumes that type.
 */
package com.renridex.pop.viewmodel

import android.app.Application


import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HistoryViewModelFactory(private val application: Application): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HistoryViewModel(application) as T
    }
}
