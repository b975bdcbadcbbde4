package com.renridex.pop.sheet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Activity-scoped: the chat sheet writes its BottomSheetBehavior state here, and the message list
 * and the overlay read it.
 */
class RoomSelectorSharedViewModel : ViewModel() {
    val bottomSheetState = MutableLiveData<Int>()
}
