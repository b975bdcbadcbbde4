package com.renridex.pop.viewmodel

import android.app.Application


import com.renridex.pop.history.view.activity.HistoryActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HistoryViewModelFactory(private val activity: HistoryActivity,
                              private val application: Application): ViewModelProvider.Factory {
    /**
     * modelClass is ignored and the unchecked cast cannot catch a request for another class here;
     * it fails only where the caller uses the result.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HistoryViewModel(application, activity) as T
    }
}
