package com.renridex.pop.viewmodel

import android.app.Application

import androidx.lifecycle.x
import androidx.lifecycle.y

import com.renridex.pop.history.view.activity.HistoryActivity

class HistoryViewModelFactory(private val activity: HistoryActivity,
                              private val application: Application): y.b {
    /**
     * modelClass is ignored and the unchecked cast cannot catch a request for another class here;
     * it fails only where the caller uses the result.
     */
    override fun <T : x> a(modelClass: Class<T>): T {
        return HistoryViewModel(application, activity) as T
    }
}
