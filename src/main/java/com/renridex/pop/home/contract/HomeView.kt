package com.renridex.pop.home.contract

import android.view.View
import com.renridex.pop.capture.model.ChatRoomViewModel

/**
 * A home view contract.
 */
interface HomeView : LoadingView {

    /**
     * Shows the progress.
     */
    fun showProgress()

    /**
     * Called on logout.
     */
    fun onLogout()

    /**
     * Does the retry.
     */
    fun onRetry()

    /**
     * When tag is clicked.
     */
    fun onTagClicked(reference: String)

    /**
     * Sets the enabled state.
     */
    fun setEnabledState(enable: Boolean)

    /**
     * Callback when dialog button is clicked.
     */
    fun onDialogButtonClicked()

    /**
     * Enable disable a view.
     */
    fun setViewVisibility(view: View, enabled: Boolean)

    /**
     * Sets the new title of the screen.
     */
    fun showTitle(title: String)

    /**
     * On sort option selected.
     */
    fun onSortOptionSelected(sortOption: ChatRoomViewModel.ChatBotClickEvent)

    /**
     * On open link.
     */
    fun onUrlOpened(url: String)

    /**
     * Shares a link.
     */
    fun onShareLink(url: String, title: String)

    /**
     * Shows a dialog of the given type.
     */
    fun showDialog(type: String)

    /**
     * Shows a text message.
     */
    fun showToast(text: String)

}
