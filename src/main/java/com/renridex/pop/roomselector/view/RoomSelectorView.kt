package com.renridex.pop.roomselector.view

import com.renridex.pop.capture.model.ChatRoomViewModel
import com.renridex.pop.home.view.custom.CustomViewCallback

/**
 * The chat bottom sheet's host: it follows the sheet's offset, slide and states, and opens what
 * the sheet asks for.
 */
interface RoomSelectorView : CustomViewCallback {
    fun updateBottomOffset(offset: Int)
    fun setAlpha(percent: Float)
    fun onSheetDragging()
    fun onSheetCollapsed()
    fun onSheetOpening()
    fun onSheetExpanded()
    fun setRoomName(sessionUid: String)
    fun openUrl(url: String)
    fun onBottomSheetLayoutChanged()
    fun onEmptyStateChanged(isEmpty: Boolean)
    fun onInputTouched(position: Int)
    fun onSuggestionSelected(suggestion: ChatRoomViewModel.ChatBotClickEvent)
    fun onHeaderClick()
}
