/*
 * Keeps a FlexibleAdapter of bookmark list items in step with live Realm bookmark results, and
 * publishes that adapter through LiveData for the view to observe. On construction it publishes
 * the adapter, fetches the results and attaches a change listener, then fills the adapter from the
 * whole result set. The listener applies Realm's change sets position by position, but while a
 * search filter is active it rebuilds and refilters instead. onCleared detaches the listener and
 * closes the Realm instance this view model opened.
 */
package com.renridex.pop.viewmodel

import android.app.Application


import com.renridex.pop.r.history.BookmarkListItem
import com.renridex.poplib.manager.POPBookmarksManager
import com.renridex.poplib.model.realmPersisted.BookmarkR


import io.realm.RealmResults
import io.realm.Realm
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import eu.davidea.flexibleadapter.FlexibleAdapter

class BookmarksViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Starts with no items; populateAdapter and the change listener fill it.
     */
    private val adapter = FlexibleAdapter<BookmarkListItem>(null)
    /**
     * Owned by this view model and closed in onCleared.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    /**
     * Null until loadBookmarks runs; populateAdapter and the listener both read it.
     */
    private var bookmarkResults: RealmResults<BookmarkR>? = null
    val itemsLiveData = MutableLiveData<FlexibleAdapter<BookmarkListItem>>()

    private fun observeBookmarks() {
        // Deletion indices refer to the old collection and insertion and change indices to the new
        // one. Removing the deletions first makes the later indices line up with adapter
        // positions.
        bookmarkResults?.addChangeListener { collection, changeSet ->
            // While a filter is active, adapter positions differ from collection positions.
            if (adapter.hasFilter()) {
                populateAdapter()
                adapter.filterItems()
                return@addChangeListener
            }
            // Remove the deleted positions first.
            adapter.removeItems(changeSet.deletions.toMutableList())

            // Insertions: add a new item at each inserted position.
            for (bookmarkIndex in changeSet.insertions) {
                val bookmarkR = collection[bookmarkIndex]
                if (bookmarkR != null) {
                    val bookmarkItem = BookmarkItem(bookmarkR.uid, bookmarkR.title, bookmarkR.url)
                    adapter.addItem(bookmarkIndex, BookmarkListItem(getApplication(), bookmarkItem))
                }
            }

            // Modifications: refresh the existing item at each changed position.
            for (bookmarkIndex in changeSet.changes) {
                val bookmarkR = collection[bookmarkIndex]
                if (bookmarkR != null) {
                    // FlexibleAdapter returns null for an invalid position, so such a change is
                    // skipped rather than failing.
                    val tabItem = adapter.getItem(bookmarkIndex)
                    if (tabItem != null) {
                        val bookmarkItem = BookmarkItem(bookmarkR.uid, bookmarkR.title, bookmarkR.url)
                        // The list item is reused with fresh values, and notifyItemChanged makes
                        // the view rebind that position.
                        tabItem.bookmarkItem = bookmarkItem
                        adapter.notifyItemChanged(bookmarkIndex)
                    }
                }
            }
        }
    }

    private fun loadBookmarks() {
        // Detaches any earlier listener so that only one listener edits the adapter.
        bookmarkResults?.removeAllChangeListeners()
        bookmarkResults = POPBookmarksManager.getInstance(getApplication()).getBookmarks(realm)
        observeBookmarks()
    }

    /**
     * Rebuilds the adapter from scratch; null or empty results leave it empty.
     */
    private fun populateAdapter() {
        adapter.clear()
        val list: MutableList<BookmarkListItem> = mutableListOf()
        bookmarkResults?.forEach { b ->
            val bookmarkI = BookmarkItem(b.uid, b.title, b.url)
            list.add(BookmarkListItem(getApplication(), bookmarkI))
        }
        adapter.updateDataSet(list)
    }

    init {
        // Published before loading, so observers receive the same adapter instance that later
        // updates fill.
        itemsLiveData.value = adapter
        loadBookmarks()
        // Must run after loadBookmarks, because bookmarkResults is null until then.
        populateAdapter()
    }

    override fun onCleared() {
        super.onCleared()
        bookmarkResults?.removeAllChangeListeners()
        realm.close()
    }

    fun onSearchTextChanged(newText: String?) {
        // True only when the text differs from the current filter; repeating the same text does
        // nothing.
        val value = adapter.hasNewFilter(newText)
        if (value) {
            adapter.setFilter(newText)
            // Null or empty text restores the full list through populateAdapter instead of
            // filtering.
            if (newText == null || newText.isEmpty()) {
                populateAdapter()
            } else {
                adapter.filterItems()
            }
        }
    }

}
