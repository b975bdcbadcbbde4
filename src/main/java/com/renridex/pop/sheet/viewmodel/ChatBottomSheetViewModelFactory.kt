/*
 * Supplies ViewModelProvider with a ChatBottomSheetViewModel for one room; create ignores
 * modelClass and casts unchecked, so callers must request that class.
 */
package com.renridex.pop.sheet.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatBottomSheetViewModelFactory(private val roomUid: String, private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChatBottomSheetViewModel(roomUid, application) as T
    }
}
