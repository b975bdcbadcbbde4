package com.renridex.pop.home.contract

import android.view.View
import com.renridex.pop.home.view.custom.CustomViewCallback

/**
 * A chat view contract.
 */
interface ChatView : CustomViewCallback {
    /**
     * Shows a chat error.
     */
    fun showError()

    /**
     * When the data has been loaded with success.
     */
    fun onDataLoaded()

    /**
     * Does the retry.
     */
    fun onRetry()

    /**
     * Dismisses any dialog.
     */
    fun dismissDialog()

    /**
     * Enable disable a view.
     */
    fun setViewVisibility(view: View, enabled: Boolean)

    /**
     * Sets the refreshing state.
     */
    fun setRefreshing(refreshing: Boolean)

    /**
     * Sets the enabled state.
     */
    fun setEnabledState(enable: Boolean)

    /**
     * When the chat room has been closed.
     */
    fun onRoomClosed()

    /**
     * Shows a message.
     */
    fun showMessage(message: String)
}
