/*
 * Builds a LegalViewModel from the stored address and application, ignoring modelClass and casting
 * the result unchecked.
 */
package com.renridex.pop.legal.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class LegalViewModelFactory(private val url: String, private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LegalViewModel(url, application) as T
}
