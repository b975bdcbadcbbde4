/*
 * Builds the home screen's HomeViewModel from the launch values handed to its constructor. The
 * factory keeps the eleven launch values and the Application in private fields, and passes them
 * unchanged, in the same order, to HomeViewModel's constructor each time the ViewModelProvider
 * asks it for a model.
 */
package com.renridex.pop.feature.tabs

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds HomeViewModel with what HomeActivity read from its launch intent.
 */
@Suppress("UNCHECKED_CAST")
class HomeViewModelFactory(
        private val openUrl: String?,
        private val desktopMode: Boolean,
        private val roomUid: String?,
        private val contactUid: String?,
        private val sessionUid: String?,
        private val shouldOpenBrowser: Boolean,
        private val shouldExpandChat: Boolean,
        private val shouldOpenKeyboard: Boolean,
        private val shouldDisplayOverlay: Boolean,
        private val fromExternalShare: Boolean,
        private val fromContactNotification: Boolean,
        private val application: Application) : ViewModelProvider.Factory {

    /**
     * Builds a HomeViewModel whatever modelClass is asked for, and casts it to T unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeViewModel(
                openUrl,
                desktopMode,
                roomUid,
                contactUid,
                sessionUid,
                shouldOpenBrowser,
                shouldExpandChat,
                shouldOpenKeyboard,
                shouldDisplayOverlay,
                fromExternalShare,
                fromContactNotification,
                application) as T
    }
}
