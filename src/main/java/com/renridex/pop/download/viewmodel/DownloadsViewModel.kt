/*
 * Keeps a live, filterable list of downloads for one screen. On construction it opens a Realm, has
 * the download manager refresh and query all downloads, attaches a change listener, builds the
 * first set of items and then publishes the single adapter through items. Realm change sets are
 * applied to that adapter in place, and every update reruns the day-grouping pass. Clearing the
 * filter rebuilds the list from the query results. The Realm and its listeners stay alive until
 * onCleared.
 */
package com.renridex.pop.download.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.download.item.DownloadItem
import com.renridex.pop.utils.DateUtils2
import com.renridex.poplib.manager.POPWebViewDownloadManager
import com.renridex.poplib.model.realmPersisted.WebViewFileR
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import java.util.Date

class DownloadsViewModel(application: Application): AndroidViewModel(application) {

    /**
     * This one instance is mutated for the model's whole life and published once.
     */
    private val adapter = FlexibleAdapter<DownloadItem>(null)
    private var results: RealmResults<WebViewFileR>? = null
    /**
     * The live results depend on this instance staying open; it is closed only in onCleared.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    val items = MutableLiveData<FlexibleAdapter<DownloadItem>>()

    private fun createItem(webViewFile: WebViewFileR): DownloadItem {
        return DownloadItem(
            getApplication(),
            webViewFile,
            webViewFile.fileName
        )
    }

    private fun observeDownloads() {

        // Deletions are removed first, using old positions; insertions follow, at their positions
        // in the new collection, and changed rows come last.
        results?.addChangeListener(OrderedRealmCollectionChangeListener { t, changeSet ->

            adapter.removeItems(changeSet.deletions.toMutableList())

            changeSet.insertions.forEach {
                t[it]?.let { webFile ->
                    val item = createItem(webFile)
                    adapter.addItem(it, item)
                }
            }

            changeSet.changes.forEach {
                t[it]?.let { webFile ->
                    adapter.getItem(it)?.let { item ->
                        item.webViewFile = webFile
                        adapter.notifyItemChanged(it)
                    }
                }
            }

            adapter.let {
                // Any insertion or deletion can change which row is the first of its day, so dates
                // are regrouped after every change set.
                val items = adapter.currentItems
                prepareItems(items)
            }

        })

    }

    private fun loadDownloads() {
        // The old listener is dropped before results is replaced, so a previous query cannot keep
        // driving the adapter.
        results?.removeAllChangeListeners()

        // The realm stays open while results are live and is closed in onCleared
        realm.let {
            POPWebViewDownloadManager.getInstance(getApplication()).updateCurrentDownloads(it)

            // Get a live-updating proxy list of the persisted WebViewFileR entries
            val download = POPWebViewDownloadManager.getInstance(getApplication()).geAllDownloads(it)
            results = download
        }

        observeDownloads()
    }

    private fun buildItems() {
        val itemsList = arrayListOf<DownloadItem>()
        // If results is null, the list stays empty and the adapter ends up cleared.
        results?.mapTo(itemsList) {
            createItem(it)
        }

        adapter.clear()

        prepareItems(itemsList)
    }

    // Shows the date on the first item of each day
    private fun prepareItems(items: List<DownloadItem>) {
        // Only neighbouring items are compared. For example, Mon 10:00, Mon 09:00, Sun shows dates
        // on the first and third rows.
        var dayDate: Date? = null

        items.forEach {
            it.dateVisible = false
            if (dayDate == null) {
                dayDate = it.webViewFile.date
                it.dateVisible = true
            }
            else if (!DateUtils2.isSameDay(dayDate!!, it.webViewFile.date)) {
                dayDate = it.webViewFile.date
                it.dateVisible = true
            }
        }

        adapter.updateDataSet(items)
    }

    fun releaseResults() {
        // This removes listeners but leaves the Realm open.
        results?.removeAllChangeListeners()
    }

    override fun onCleared() {
        releaseResults()
        // The Realm is closed only after its listeners have been removed.
        realm.close()
        super.onCleared()
    }


    init {
        // loadDownloads must set results before buildItems reads them; items is set last, so
        // observers receive a filled adapter.
        loadDownloads()
        buildItems()

        items.value = adapter
    }

    fun filterItems(newText: String?) {

        adapter.let {
            // Nothing happens unless the text differs from the current filter. Null or empty text
            // rebuilds the full list; any other text runs DownloadItem.filter on each item.
            if (it.hasNewFilter(newText)) {
                it.setFilter(newText)

                if (newText == null || newText.isEmpty()) {
                    buildItems()
                } else
                    it.filterItems()
            }
        }
    }

}
