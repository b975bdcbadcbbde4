/*
 * Supplies BrowserTabViewModel instances to ViewModelProvider; modelClass is never consulted, so
 * every request gets a BrowserTabViewModel for the stored url, cast to T.
 */
package com.renridex.pop.browser

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BrowserTabViewModelFactory(private val url: String,
                                private val application: Application): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BrowserTabViewModel(url, application) as T
    }
}
