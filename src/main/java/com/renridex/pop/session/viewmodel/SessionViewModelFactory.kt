/*
 * Creates a SessionViewModel for one session uid and preview flag, returning it for any requested
 * modelClass through an unchecked cast.
 */
package com.renridex.pop.session.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SessionViewModelFactory(private val sessionUid:String, private val previewMode: Boolean,private val application: Application) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SessionViewModel(sessionUid,previewMode,application) as T
}
