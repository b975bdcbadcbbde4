/*
 * Creates a PovViewModel for one session uid, returning it for any requested modelClass through an
 * unchecked cast.
 */
package com.renridex.pop.session.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PovViewModelFactory(private val sessionUid:String, private val application: Application) :
        ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PovViewModel(sessionUid,application) as T
}
