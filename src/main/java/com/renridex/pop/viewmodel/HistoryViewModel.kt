/*
 * Mirrors the browsing history from Realm into a FlexibleAdapter published through LiveData. It
 * also lists browser tab uids and clears browsing data on request. Construction publishes the
 * adapter, loads the history results with a change listener, then fills the adapter. Each change
 * set is applied position by position, and afterwards the selected flag is recomputed over the
 * whole list so that the first item of each day is marked as a date header. clearBrowsingData can
 * clear cookies together with room files and all tabs, and can clear either kind of history in a
 * single transaction.
 */
package com.renridex.pop.viewmodel

import android.app.Application


import com.renridex.pop.r.history.HistoryItem
import com.renridex.pop.utils.DateUtils2
import com.renridex.pop.storage.WebViewStateStore
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPWebViewHistoryManager
import com.renridex.poplib.manager.POPWebsiteSuggestionManager
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.WebViewHistoryR


import io.realm.RealmResults
import io.realm.Realm

import java.io.File
import java.util.Date
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import eu.davidea.flexibleadapter.FlexibleAdapter

class HistoryViewModel(application: Application): AndroidViewModel(application) {

    private val adapter = FlexibleAdapter<HistoryItem>(null)
    private var historyResults: RealmResults<WebViewHistoryR>? = null
    val itemsLiveData = MutableLiveData<FlexibleAdapter<HistoryItem>>()
    /**
     * Used both for the history query and for the clearing transaction in clearBrowsingData.
     */
    private val realm: Realm = POPRealmManager.getRealm()

    /**
     * Deletes a room's saved state file through WebViewStateStore and its screen file directly,
     * both named by the room under browserStoragePath. Any exception is swallowed, so one failing
     * room does not stop the others from being cleared.
     */
    private fun deleteRoomFiles(r: RoomR) {
        try {
            val fileUtils = FileUtils.getInstance(getApplication())
            WebViewStateStore.getInstance(getApplication()).deleteFile(File(fileUtils.browserStoragePath, r.getBrowserRoomFileName()))
            val screenFile = File(fileUtils.browserStoragePath, r.getBrowserScreenFileName())
            screenFile.delete()
        } catch (ex: Exception) {
            // Ignore
        }
    }

    /**
     * Room files are removed before the tabs. The instance from Realm.getDefaultInstance() is closed by use even if
     * removeAllTabs throws, and the inner r shadows the outer one.
     */
    private fun clearRoomsAndTabs() {
        POPRoomManager.getInstance(getApplication()).getAllRooms().forEach {
            deleteRoomFiles(it)
        }
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction { r ->
                // Delete all browser tabs.
                POPBrowserTabManager.getInstance(getApplication()).removeAllTabs(r)
            }
        }
    }

    private fun observeHistory() {
        // Deletions are removed first because their indices refer to the old collection, while
        // insertion and change indices refer to the new one.
        historyResults?.addChangeListener { collection, changeSet ->
            // Remove the deleted positions first.
            adapter.removeItems(changeSet.deletions.toMutableList())

            // Insertions: add a new item at each inserted position.
            for (tabIndex in changeSet.insertions) {
                val historyR = collection[tabIndex]
                if (historyR != null) {
                    adapter.addItem(tabIndex, HistoryItem(getApplication(), historyR))
                }
            }

            // Modifications: refresh the existing item at each changed position.
            for (tabIndex in changeSet.changes) {
                val historyR = collection[tabIndex]
                if (historyR != null) {
                    // A null item from an invalid position means the change is skipped.
                    val historyItem = adapter.getItem(tabIndex)
                    if (historyItem != null) {
                        // The new Realm object is placed in the existing list item, and
                        // notifyItemChanged rebinds that row.
                        historyItem.historyItem = historyR
                        adapter.notifyItemChanged(tabIndex)
                    }
                }
            }

            // Headers are recomputed over the whole adapter list after every change, and
            // markDateHeaders hands that list back through updateDataSet.
            val list = adapter.currentItems
            markDateHeaders(list)
        }
    }

    private fun loadHistory() {
        // Detaches any earlier listener so that only one listener edits the adapter.
        historyResults?.removeAllChangeListeners()
        historyResults = POPWebViewHistoryManager.getInstance(getApplication()).getCurrentHistory(realm)
        observeHistory()
    }

    /**
     * Builds the full list before clearing, then lets markDateHeaders set the flags and install
     * the list.
     */
    private fun populateAdapter() {
        val list: MutableList<HistoryItem> = mutableListOf()
        historyResults?.forEach { h ->
            val item = HistoryItem(getApplication(), h)
            list.add(item)
        }
        adapter.clear()
        markDateHeaders(list)
    }

    // Flags the first item of each day, then hands the list to the adapter.
    private fun markDateHeaders(items: MutableList<HistoryItem>) {
        // Compares each item with the date of the last header rather than the previous item.
        // Example: two items from one day followed by one from the day before give selected flags
        // true, false, true.
        var currentDate: Date? = null
        for (item in items) {
            // Every flag is reset first, so headers left over from an earlier pass do not persist.
            item.selected = false
            // The first item always becomes a header; an empty list sets no flags and installs an
            // empty data set.
            if (currentDate == null) {
                currentDate = item.historyItem.date
                item.selected = true
            } else if (!DateUtils2.isSameDay(currentDate, item.historyItem.date)) {
                currentDate = item.historyItem.date
                item.selected = true
            }
        }
        adapter.updateDataSet(items)
    }

    init {
        itemsLiveData.value = adapter
        loadHistory()
        // Must run after loadHistory, because historyResults is null until then.
        populateAdapter()
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the history listener so no further change sets reach the adapter.
        historyResults?.removeAllChangeListeners()
    }

    /**
     * Collects the uid of each tab in the order the tab manager's tabs call returns them.
     */
    fun getBrowserTabUids(): ArrayList<String> {
        val result = arrayListOf<String>()
        POPBrowserTabManager.getInstance(getApplication()).tabs(POPRealmManager.getRealm()).forEach {
            result.add(it.uid)
        }
        return result
    }

    fun clearBrowsingData(withCookies: Boolean, withCurrentHistory: Boolean, withWebViewHistory: Boolean) {
        // The event is sent before any clearing, even when all three flags are false.
        POPAnalyticsManager.getInstance(getApplication()).sendClearHistoryEvent(withCookies, withCurrentHistory, withWebViewHistory)
        if (withCookies) {
            // Clearing cookies also clears every room's files and removes all browser tabs.
            POPAuthManager.getInstance(getApplication()).clearCookies()
            clearRoomsAndTabs()
        }
        // Both kinds of history are cleared inside one executeTransaction call on realm; this is skipped entirely
        // when neither flag is set.
        if (withCurrentHistory || withWebViewHistory) {
            realm.executeTransaction({ r ->
                if (withCurrentHistory) {
                    POPWebViewHistoryManager.getInstance(getApplication()).clearHistory(r)
                }
                if (withWebViewHistory) {
                    POPWebsiteSuggestionManager.getInstance(getApplication()).clearHistory(r)
                }
            })
        }
    }

}
