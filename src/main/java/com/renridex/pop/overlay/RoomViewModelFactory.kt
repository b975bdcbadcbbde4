/*
 * Creates an OverlayViewModel bound to the given room id and application, returning it for any
 * requested class through an unchecked cast.
 */
package com.renridex.pop.overlay

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RoomViewModelFactory(private val roomUid: String, private val application: Application) :
        ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return OverlayViewModel(roomUid, application) as T
    }
}
