/*
 * An application-aware ViewModel for one chat room, created by ChatViewModelFactory with that
 * room's uid.
 */
package com.renridex.pop.capture.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class ChatViewModel(roomUid: String, application: Application) : AndroidViewModel(application) {

    fun onRoomClosed() {
    }

}
