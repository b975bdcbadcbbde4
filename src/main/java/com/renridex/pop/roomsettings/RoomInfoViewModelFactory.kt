/*
 * Supplies RoomSettingsViewModel instances to ViewModelProvider from a required room uid and the
 * application, with an unchecked cast to the requested type.
 */
package com.renridex.pop.roomsettings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RoomInfoViewModelFactory(
        private val roomUid: String,
        private val application: Application
) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return RoomSettingsViewModel(roomUid, application) as T
        }
}
