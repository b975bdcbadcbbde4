/*
 * Creates a ChatViewModel for a single room uid whenever ViewModelProvider asks, ignoring
 * modelClass and casting the result to the requested type unchecked.
 */
package com.renridex.pop.capture.model

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatViewModelFactory(private val roomUid: String, private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChatViewModel(roomUid, application) as T
    }

}
