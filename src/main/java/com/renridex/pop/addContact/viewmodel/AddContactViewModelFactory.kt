/*
 * Builds an AddContactViewModel for one room, so that ViewModelProvider can pass in the roomUid
 * constructor argument.
 */
package com.renridex.pop.addcontact.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddContactViewModelFactory(
    private val roomUid: String,
    private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked: every requested modelClass receives an AddContactViewModel.
        return AddContactViewModel(roomUid, application) as T
    }
}
