/*
 * Shared hub through which browser screens exchange one-off UI signals: each setter writes a
 * private MutableLiveData, and observers read the matching public LiveData produced by
 * toSingleEvent(). The setters assign value, so they must be called on the main thread. Two pieces
 * of state are kept apart from these events: multiTabsOpened, a plain flag that survives
 * recreation through saveState and restoreState, and visibleState, a directly exposed
 * MutableLiveData. openTabs and hideTabs only emit visibility signals and leave multiTabsOpened
 * unchanged, so callers update that flag separately with setMultiTabsOpened.
 */
package com.renridex.pop.browser

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.capture.model.ChatRoomViewModel
import com.renridex.pop.utils.toSingleEvent
import androidx.lifecycle.MutableLiveData

class BrowserUiViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Not LiveData, so nothing observes its changes; it is only read through isMultiTabsOpened and
     * persisted in the Bundle.
     */
    private var multiTabsOpened = false

    private val multiTabsVisible = MutableLiveData<Boolean>()
    val multiTabsVisibleLiveData: LiveData<Boolean> = multiTabsVisible.toSingleEvent()

    private val event = MutableLiveData<NewTabDataEvent>()
    val eventLiveData: LiveData<NewTabDataEvent> = event.toSingleEvent()

    private val reloadTrigger = MutableLiveData<Unit>()
    val reloadLiveData = reloadTrigger.toSingleEvent()

    private val loadUrlTrigger = MutableLiveData<LoadUrlDataEvent>()
    val loadUrlLiveData = loadUrlTrigger.toSingleEvent()

    private val sessionUidTrigger = MutableLiveData<String>()
    val sessionUidLiveData = sessionUidTrigger.toSingleEvent()

    private val closeTabsTrigger = MutableLiveData<Unit>()
    val closeTabsLiveData: LiveData<Unit> = closeTabsTrigger.toSingleEvent()

    private val searchModeTrigger = MutableLiveData<SearchTabViewModel.SearchMode>()
    val searchModeLiveData = searchModeTrigger.toSingleEvent()

    private val urlTrigger = MutableLiveData<String>()
    val urlLiveData = urlTrigger.toSingleEvent()

    private val serviceIdTrigger = MutableLiveData<String>()
    val serviceIdLiveData = serviceIdTrigger.toSingleEvent()

    private val openedTrigger = MutableLiveData<Boolean>()
    val openedLiveData = openedTrigger.toSingleEvent()

    private val typeTrigger = MutableLiveData<SaveSendAction>()
    val typeLiveData = typeTrigger.toSingleEvent()

    private val countTrigger = MutableLiveData<Int>()
    val countLiveData = countTrigger.toSingleEvent()

    private val offsetsTrigger = MutableLiveData<TabOffsetsEvent>()
    val offsetsLiveData = offsetsTrigger.toSingleEvent()

    private val clearTrigger = MutableLiveData<Unit>()
    val clearLiveData = clearTrigger.toSingleEvent()

    private val suggestionTrigger = MutableLiveData<ChatRoomViewModel.ChatBotClickEvent>()
    val suggestionLiveData = suggestionTrigger.toSingleEvent()

    /**
     * Unlike the other streams this one is public, mutable and not passed through toSingleEvent,
     * so observers can read its current value; it starts as true.
     */
    val visibleState = MutableLiveData<Boolean>(true)

    private val restoreKey = "restoreIsMultiTabsOpenedKey"

    fun openTabs() {
       multiTabsVisible.value = true
    }

    fun hideTabs() {
        multiTabsVisible.value = false
    }

    fun isMultiTabsOpened(): Boolean = this.multiTabsOpened

    fun closeAllTabs() {
        closeTabsTrigger.value = Unit
    }

    fun requestReload() {
        reloadTrigger.value = Unit
    }

    fun sendEvent(event: NewTabDataEvent) {
        this.event.value = event
    }

    fun setSearchMode(searchMode: SearchTabViewModel.SearchMode) {
        searchModeTrigger.value = searchMode
    }

    fun setOpened(isOpened: Boolean) {
        openedTrigger.value = isOpened
    }

    fun clearSuggestions() {
        clearTrigger.value = Unit
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // getBoolean returns false when the key is absent; a null Bundle leaves the current
            // flag as it is.
            multiTabsOpened = savedInstanceState.getBoolean(restoreKey)
        }
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean(restoreKey, multiTabsOpened)
    }

    fun setMultiTabsOpened(open: Boolean) {
        multiTabsOpened = open
    }

    fun setVisibleState(value: Boolean) {
        visibleState.value = value
    }

    fun loadUrl(url: String, desktopMode: Boolean) {
        loadUrlTrigger.value = LoadUrlDataEvent(url, desktopMode)
    }

    fun setSessionUid(sessionUId: String) {
        sessionUidTrigger.value = sessionUId
    }

    fun setSuggestion(suggestion: ChatRoomViewModel.ChatBotClickEvent) {
        suggestionTrigger.value = suggestion
    }

    fun setUrl(url: String) {
        urlTrigger.value = url
    }

    fun setServiceId(serviceId: String) {
        serviceIdTrigger.value = serviceId
    }

    fun setOffsets(bottomOffset: Int) {
        // Only the bottom offset is carried, wrapped in a new TabOffsetsEvent on each call.
        offsetsTrigger.value = TabOffsetsEvent(bottomOffset)
    }

    fun setCount(addedCount: Int) {
        countTrigger.value = addedCount
    }

    fun sendType(type: SaveSendAction) {
        typeTrigger.value = type
    }

    /**
     * Value-style holder: two events with the same bottomOffset are equal, and the hash is the
     * offset itself, so an offset of 48 hashes to 48.
     */
    class TabOffsetsEvent(val bottomOffset: Int) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TabOffsetsEvent) return false

            if (bottomOffset != other.bottomOffset) return false

            return true
        }

        override fun hashCode(): Int {
            return bottomOffset
        }

        override fun toString(): String {
            return "TabWebViewOffsetsDataEvent(bottomOffset=$bottomOffset)"
        }

    }

}
