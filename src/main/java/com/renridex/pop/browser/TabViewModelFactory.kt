/*
 * Supplies SearchTabViewModel instances built from a tab id, an origin url and an optional saved
 * state; the requested modelClass is ignored and the result is cast to T.
 */
package com.renridex.pop.browser

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TabViewModelFactory(private val browserTabId: String,
            private val originUrl: String,
            private var savedState: String?,
            private val application: Application):ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return SearchTabViewModel(browserTabId, originUrl, savedState, application) as  T
    }
}
