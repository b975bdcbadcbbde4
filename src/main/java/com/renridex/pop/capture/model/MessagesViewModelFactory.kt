/*
 * Supplies ViewModelProvider with a ChatRoomViewModel for the given room uid, whatever class is
 * requested, so callers must request ChatRoomViewModel.
 */
package com.renridex.pop.capture.model

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MessagesViewModelFactory(private val roomUid: String, private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChatRoomViewModel(roomUid ,application) as T
    }

}
