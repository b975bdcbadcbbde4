package com.renridex.pop.viewmodel3

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TabViewModelFactory(private val roomUid: String, private val application: Application)
    : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The modelClass argument is not checked; every request gets a MediaLibraryViewModel for this
        // roomUid.
        return MediaLibraryViewModel(roomUid, application) as T
    }
}
