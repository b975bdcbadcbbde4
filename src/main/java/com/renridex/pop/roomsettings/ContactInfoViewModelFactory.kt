/*
 * Lets ViewModelProvider build a ContactInfoViewModel from the contact uid, room uid and
 * application it captures, casting the result to whatever type the caller requested.
 */
package com.renridex.pop.roomsettings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ContactInfoViewModelFactory(
        private val contactUid: String?,
        private val roomUid: String?,
        private val application: Application
) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ContactInfoViewModel(contactUid, roomUid, application) as T
        }
}
