package com.renridex.pop.home.contract

import android.view.View

/**
 * What the chat input asks of its host.
 */
interface ChatView {

    /**
     * The parameters match TutorialContainerView.showAnimation: an animation resource, an action
     * and two positions.
     */
    fun showAnimation(animation: Int, mainAction: () -> Unit, marginLeft: Float, marginTop: Float)

    fun onRoomSelectorClick(view: View, atBottom: Boolean)

    /**
     * The input field or the emoji keyboard is about to open.
     */
    fun onEmptyRoomClick()

    /**
     * The suggestion-links button was tapped.
     */
    fun onCloseRequested()

    fun onOnboardingRequested()

    /**
     * A suggestion was sent.
     */
    fun onRoomClosed()

    fun onEmptyStateChanged(isEmpty: Boolean)

    fun onInputFocusChanged(hasFocus: Boolean)

    /**
     * The capture button was tapped.
     */
    fun onCloseSheet()

    fun onMessageSent(roomName: String)
}
