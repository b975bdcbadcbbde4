/*
 * Holds the state behind a multi-tab screen: a filtered Realm query of browser tabs mirrored into
 * a FlexibleAdapter, a dropdown with one entry per distinct service, and the current selection and
 * filter. Public actions change this state and report their results through LiveData fields that
 * the screen observes. refreshTabs rebuilds both data sources, so it has to run before any
 * position lookup, because every position is an index into the adapter's current items. Once
 * attached, a Realm change listener keeps the adapter in step with the filtered results. saveState
 * and restoreState carry the filter, the default service and the selection across recreation.
 */
package com.renridex.pop.multiTabs.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.R
import com.renridex.pop.tabs.adapter.BrowserTabAdapter
import com.renridex.pop.tabs.adapter.BrowserTabItem
import com.renridex.pop.multiTabs.view.MultiTabsDropdownAdapter
import com.renridex.pop.multiTabs.view.MultiTabsDropdownItem
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.model.realmPersisted.BrowserTabR
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import androidx.lifecycle.MutableLiveData
import eu.davidea.flexibleadapter.FlexibleAdapter

class MultiTabsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Payload for a newly created tab: the adapter index where it is expected to land, and its
     * uid.
     */
    data class OpenNewBrowserTabDataEvent(val position: Int, val tempBrowserTabId: String)
    /**
     * Payload for opening an existing tab from the list, with its screenshot file name and adapter
     * index.
     */
    data class OpenBrowserTabDataEvent(
        val browserTabId: String,
        val screenShotFileName: String,
        val position: Int
    )

    /**
     * Payload for opening the multi-tab view on a given tab, carrying that tab's screenshot file
     * name and adapter index.
     */
    data class OpenMultiTabsDataEvent(val screenShotFileName: String, val position: Int)

    private val openMultiTabsEvent = MutableLiveData<OpenMultiTabsDataEvent>()
    val openMultiTabsEventData: LiveData<OpenMultiTabsDataEvent> =
        openMultiTabsEvent.toSingleEvent()

    private val openNewTabEvent = MutableLiveData<OpenNewBrowserTabDataEvent>()
    val openNewTabEventData: LiveData<OpenNewBrowserTabDataEvent> = openNewTabEvent.toSingleEvent()

    // fires when selection changes (null = nothing selected)
    private val selectedPosition = MutableLiveData<Int>()
    val selectedPositionData: LiveData<Int> = selectedPosition.toSingleEvent()

    private val openTabEvent = MutableLiveData<OpenBrowserTabDataEvent>()
    val openTabEventData: LiveData<OpenBrowserTabDataEvent> = openTabEvent.toSingleEvent()

    private val tabTitleEvent = MutableLiveData<String>()
    val tabTitleEventData: LiveData<String> = tabTitleEvent.toSingleEvent()

    // fires with the browserTabId to delete
    private val deletedTabIdEvent = MutableLiveData<String>()
    val deletedTabIdData: LiveData<String> = deletedTabIdEvent.toSingleEvent()

    // dropdown position of the current filter
    private val titlePosition = MutableLiveData<Int>()
    val titlePositionData: LiveData<Int> = titlePosition.toSingleEvent()

    // exposes the tabs adapter
    val adapterLive = MutableLiveData<FlexibleAdapter<BrowserTabItem>>()

    /**
     * Total number of stored tabs as text, set by updateTabCount, which ignores the current
     * filter.
     */
    val tabCountEvent = MutableLiveData<String>()
    /**
     * Dropdown title text: the matching service title, or "All tabs" when no filter is set.
     */
    val titleEvent = MutableLiveData<String>()
    val dropdownAdapterLive = MutableLiveData<MultiTabsDropdownAdapter>()

    private val realm: Realm = POPRealmManager.realm
    private val browserTabManager = POPBrowserTabManager.getInstance(getApplication())
    private val serviceIconManager = POPServiceIconManager.getInstance(getApplication())
    private val serviceManager = ServiceManager.getInstance(getApplication())
    private val analyticsManager = POPAnalyticsManager.getInstance(getApplication())
    /**
     * Tab list adapter, created empty; refreshAdapter replaces its items and the change listener
     * patches them.
     */
    private val adapter = BrowserTabAdapter(null)

    /**
     * Live results for the current filter; reloadTabs replaces them and is the only caller that
     * attaches their listener.
     */
    private var filteredTabs: RealmResults<BrowserTabR>? = null
    /**
     * After rebuildDropdownItems, index 0 holds the "All tabs" entry with an empty service id, so
     * a title position of 0 means no filter.
     */
    private var dropdownItems = ArrayList<MultiTabsDropdownItem>()
    private var allTabs: RealmResults<BrowserTabR>? = null
    private val dropdownAdapter = MultiTabsDropdownAdapter(
        getApplication(),
        R.layout.fragment_multi_tabs_dropdown_item,
        ArrayList()
    )

    /**
     * Uid of the tab last opened from the list; cleared when that tab is deleted or a new tab is
     * created.
     */
    private var selectedBrowserTabId: String? = null
    /**
     * Service id the list is filtered by; null shows all tabs.
     */
    private var filterServiceId: String? = null
    /**
     * Service id given to tabs created by createNewTab; filterByService makes it follow the
     * filter, otherwise it falls back to the search service id.
     */
    private var defaultServiceId: String = serviceManager.getSearchServiceId()

    /**
     * Bundle keys shared by saveState and restoreState.
     */
    private val restoreBrowserTabIdKey = "restoreCurrentBrowserTabId"
    private val restoreServiceIdKey = "restoreCurrentServiceId"
    private val restoreNewTabServiceIdKey = "restoreNewTabServiceId"

    /**
     * Publishes the adapter instances once; later updates change these same instances rather than
     * posting new ones.
     */
    init {
        adapterLive.value = adapter
        dropdownAdapterLive.value = dropdownAdapter
    }

    private fun observeTabChanges() {
        // With no filtered results there is nothing to observe, so this runs only after reloadTabs
        // has assigned filteredTabs.
        val live = filteredTabs ?: return
        // Deletions are applied before insertions, so insertion indices, which refer to the
        // updated collection, land on an adapter that already reflects the removals.
        live.addChangeListener(object : OrderedRealmCollectionChangeListener<RealmResults<BrowserTabR>> {
            override fun onChange(
                collection: RealmResults<BrowserTabR>,
                changeSet: OrderedCollectionChangeSet
            ) {

                // added/removed — just refresh count
                if (changeSet.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty()) {
                    updateTabCount()
                }

                // removed
                adapter.removeItems(changeSet.deletions.toMutableList())

                // inserted
                changeSet.insertions.forEach { index ->
                    collection[index]?.let { tab ->
                        adapter.addItem(index, toAdapterItem(tab))
                    }
                }

                // changed
                changeSet.changes.forEach { index ->
                    adapter.currentItems.forEachIndexed { position, item ->
                        if ((collection[index] as BrowserTabR).uid == item.browserTabId) {
                            // Changed tabs are matched by uid, not by index, so each change
                            // redraws whichever adapter row holds that tab.
                            adapter.notifyItemChanged(position)
                        }
                    }
                }
            }
        })
    }

    // reloads distinct tabs from the manager and rebuilds the dropdown items list
    private fun loadDistinctTabs() {
        // Distinct tabs feed only the dropdown; the tab list itself comes from reloadTabs.
        allTabs = browserTabManager.distinctTabs(realm)
        rebuildDropdownItems()

    }

    // rebuilds the dropdown data source from current distinct tabs
    private fun rebuildDropdownItems() {
        dropdownItems.clear()
        // Fixed first entry with an empty service id, matching the empty id that filterByService
        // treats as showing all tabs.
        dropdownItems.add(MultiTabsDropdownItem("", "All tabs", ""))
        allTabs?.forEach { tab ->
            var title = serviceIconManager.getTitleByServiceId(tab.serviceId, realm)
            if (title == null) title = serviceManager.getServiceName(tab.serviceId)
            if (title == null) title = serviceManager.getDisplayName(tab.currentUrl)
            dropdownItems.add(MultiTabsDropdownItem(tab.serviceId, title, tab.currentUrl))
        }
        // Replaces the dropdown contents wholesale, then re-emits the title so it still points at
        // the filter after indices shift.
        dropdownAdapter.clear()
        dropdownAdapter.addAll(dropdownItems)
        //Update title
        updateDropdownTitle()
    }

    // replaces the adapter's items with the current filteredTabs data
    private fun refreshAdapter() {
        // With no filtered results yet, the adapter is simply emptied.
        val items = filteredTabs?.map { tab -> toAdapterItem(tab) } ?: ArrayList()
        adapter.clear()
        adapter.updateDataSet(items)
    }

    // tears down and rebuilds the filtered listener; call after any service change
    private fun reloadTabs() {
        //1. Remove listeners from filteredTabs.
        filteredTabs?.removeAllChangeListeners()
        //2. Clear adapter
        adapter.clear()
        //3. Get all tabs by filter service.
        filteredTabs = filterServiceId?.let { serviceId ->
            browserTabManager.tabsByServiceId(serviceId, realm)
        } ?: browserTabManager.tabs(realm)
        refreshAdapter()
        updateTabCount()
        // Order matters: the old listener is removed before filteredTabs is swapped, so stale
        // results stop editing the adapter, and the new listener is attached only after the
        // adapter is filled, so it applies only later changes.
        observeTabChanges()
    }

    // full refresh — reloads both data sources
    fun refreshTabs() {
        // Dropdown first, then the tab list; callers look up positions by uid right afterwards, so
        // the adapter must be current.
        loadDistinctTabs()
        reloadTabs()
    }

    // marks the item at `position` as selected and deselects all others
    private fun updateSelection(position: Int?) {
        // Passing null, or an index outside the list such as -1, deselects every row; each row is
        // notified, so the whole list redraws.
        adapter.currentItems.forEachIndexed { index, item ->
            if (item is BrowserTabItem) {
                item.selected = position != null && index == position
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Each row starts unselected; updateSelection applies the selection afterwards.
     */
    private fun toAdapterItem(browserTab: BrowserTabR): BrowserTabItem {
        return BrowserTabItem(
            browserTab.uid,
            browserTab.screenShotFileName(),
            browserTab.screenCapturedAt,
            selected = false,
            application = getApplication()
        )
    }

    private fun updateDropdownTitle(){
        // Show the title and position of the current filter
        filterServiceId?.let { restoredServiceId ->
            dropdownItems.forEachIndexed { index, item ->
                if (item.serviceId == restoredServiceId) {
                    // Every matching entry overwrites the title and position, so the last match
                    // wins; with no match nothing is emitted.
                    titleEvent.value = item.serviceTitle
                    titlePosition.value = index
                }
            }
        } ?: run {
            // No filter maps to the fixed "All tabs" entry at index 0.
            titleEvent.value = "All tabs"
            titlePosition.value = 0
        }
    }

    private fun updateTabCount() {
        // Counts all tabs regardless of filterServiceId, so the shown count stays the total while
        // the list is filtered.
        val count = browserTabManager.tabs(realm).size
        tabCountEvent.value = count.toString()
    }

    fun createNewTab() {
        analyticsManager.sendCreateTabFromMultiTabEvent()
        var createdTab: BrowserTabR? = null
        var newPosition = 0

        // Creation and the position count run in one transaction, so the count already includes
        // the new tab.
        realm.executeTransaction(Realm.Transaction { transactionRealm ->
            val serviceIntro = serviceManager.getFavouriteUrl(defaultServiceId)
                ?: serviceManager.getDefaultSearchUrl()
            createdTab = browserTabManager.createTab(serviceIntro, defaultServiceId, transactionRealm)
            // When filtered, counts tabs of defaultServiceId, which filterByService sets to the
            // filter service, so the count matches the visible list.
            newPosition = if (filterServiceId != null) {
                browserTabManager.tabsByServiceId(defaultServiceId, transactionRealm).size
            } else {
                browserTabManager.tabs(transactionRealm).size
            }
            // Turns the count into the last index, where the new tab is expected: with 3 tabs
            // before creation the count is 4 and the position 3.
            if (newPosition > 0) newPosition--
        })

        // createdTab is assigned inside the transaction lambda; if creation yields no tab, no
        // event fires.
        val tab = createdTab ?: return

        // A new tab is not a list selection, so selectFromCurrent will not reopen the previously
        // opened tab.
        selectedBrowserTabId = null
        openNewTabEvent.value =
            OpenNewBrowserTabDataEvent(
                newPosition,
                tab.uid
            )
    }

    /**
     * Opens the selected tab if it is still in the adapter.
     */
    fun selectFromCurrent(): Boolean {
        // Returns false when nothing was opened, or when the opened tab is no longer in the
        // adapter, for example after a filter change.
        val currentId = selectedBrowserTabId ?: return false
        val index = adapter.currentItems.indexOfFirst { it.browserTabId == currentId }
        return if (index != -1) {
            openTabAt(index)
            true
        } else {
            false
        }
    }

    /**
     * Resets the filter and selection, then selects the tab being browsed, or failing that the
     * most recently updated tab.
     */
    fun initialize() {
        defaultServiceId = serviceManager.getSearchServiceId()
        filterServiceId = null
        selectedBrowserTabId = null

        // Must run before the lookups below, which search the freshly loaded adapter.
        refreshTabs()

        // Default to the currently browsed tab
        var pos = POPSharedPreferencesManager.currentBrowserTabId
            ?.let { tabId -> adapter.currentItems.indexOfFirst { it.browserTabId == tabId } }
            ?: -1

        // Fallback: use the most recently updated tab
        if (pos == -1) {
            pos = browserTabManager.lastTabUpdated(realm)?.let { tab ->
                adapter.currentItems.indexOfFirst { it.browserTabId == tab.uid }
            } ?: -1
        }

        // No candidate was found in the list, so null tells observers to clear any selection.
        if (pos == -1) {
            selectedPosition.value = null
        } else {
            updateSelection(pos)
            selectedPosition.value = pos
        }
    }

    fun openBrowserTab(browserTabId: String) {
        analyticsManager.sendVisitMultiTabEvent()
        // Clears the filter so the requested tab is searched among all tabs.
        defaultServiceId = serviceManager.getSearchServiceId()
        filterServiceId = null
        refreshTabs()

        selectedBrowserTabId = null
        // Gives -1 when the id is not in the list; updateSelection then clears every highlight.
        val position = adapter.currentItems
            .indexOfFirst { it.browserTabId == browserTabId }

        updateSelection(position)
        val item = adapter.getItem(position)

        // Only a found tab becomes the selection; otherwise null tells observers nothing is
        // selected.
        if (item != null) {
            selectedBrowserTabId = browserTabId
            openMultiTabsEvent.value =
                OpenMultiTabsDataEvent(
                    item.screenShotFileName,
                    position
                )
        } else {
            selectedPosition.value = null
        }
    }

    fun openTabAt(position: Int) {
        // Ignores positions that hold no tab item.
        if (adapter.getItem(position) !is BrowserTabItem) return
        // Clears all highlights, because the tab is being opened rather than only marked.
        updateSelection(-1)
        adapter.getItem(position)?.let { item ->
            selectedBrowserTabId = item.browserTabId
            // Remembers the opened tab so selectFromCurrent can reopen it later.
            openTabEvent.value =
                OpenBrowserTabDataEvent(
                    item.browserTabId,
                    item.screenShotFileName,
                    position
                )
        }
    }

    /**
     * Emits the id of the tab to delete if it exists.
     */
    fun deleteTab(browserTabId: String) {
        // Check for the deleted item
        browserTabManager.tabById(browserTabId, realm)?.let { existingTab ->
            if (selectedBrowserTabId == existingTab.uid) {
                selectedBrowserTabId = null
            }
            // Nothing is deleted here: the uid is emitted for an observer to act on, and only when
            // the tab still exists in Realm.
            deletedTabIdEvent.value = existingTab.uid
        }
    }

    /**
     * Restores the selected tab, the filter and the new tab service id.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        // Each value is restored only when its key holds a non-null string; saveState writes null
        // for unset fields, so those leave the current value unchanged.
        savedInstanceState?.getString(restoreBrowserTabIdKey)?.let {
            selectedBrowserTabId = it
        }
        // Restore the filter state
        savedInstanceState?.getString(restoreServiceIdKey)?.let {
            filterServiceId = it
        }

        // Restore the default service id for new tab creation
        savedInstanceState?.getString(restoreNewTabServiceIdKey)?.let {
            defaultServiceId = it
        }

        // refresh so positions are correct before updateSelection and dropdown title restore
        savedInstanceState?.let {
            // Reloads with the restored filter before matching, since positions index the filtered
            // list.
            refreshTabs()
            val pos = adapter.currentItems.indexOfFirst {
                it.browserTabId == selectedBrowserTabId
            }
            updateSelection(pos)
            // A restored tab that is not in the filtered list is dropped from the selection.
            if (pos == -1) {
                selectedBrowserTabId = null
                selectedPosition.value = null
            } else {
                selectedPosition.value = pos
            }
        }
    }

    fun saveState(outState: Bundle) {
        outState.putString(restoreBrowserTabIdKey, selectedBrowserTabId)
        outState.putString(restoreServiceIdKey, filterServiceId)
        outState.putString(restoreNewTabServiceIdKey, defaultServiceId)
    }

    // filters tabs by service id; pass an empty id to show all tabs
    fun filterByService(serviceId: String) {
        // An empty id selects the "All tabs" entry; any other id both filters the list and becomes
        // the service for new tabs.
        if (serviceId != "") {
            filterServiceId = serviceId
            defaultServiceId = serviceId
            // The title changes only if the id is in the dropdown; otherwise the previous title
            // stays.
            dropdownItems.forEach { item ->
                if (item.serviceId == serviceId) titleEvent.value = item.serviceTitle
            }
        } else {
            filterServiceId = null
            defaultServiceId = serviceManager.getSearchServiceId()
            titleEvent.value = "All tabs"
        }
        // Rebuilds the list and its listener for the new filter; the dropdown entries stay as they
        // are.
        reloadTabs()
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the listeners so Realm no longer calls into this cleared model.
        filteredTabs?.removeAllChangeListeners()
        allTabs?.removeAllChangeListeners()
    }

    fun deleteTabAt(position: Int) {
        analyticsManager.sendDeleteOneTabEvent()
        if (adapter.getItem(position) !is BrowserTabItem) return
        // Delegates to deleteTab, which emits the uid instead of deleting the tab itself.
        adapter.getItem(position)?.let { deleteTab(it.browserTabId) }
    }
}
