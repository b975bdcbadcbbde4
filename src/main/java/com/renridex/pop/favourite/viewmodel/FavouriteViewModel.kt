/*
 * Holds the favourites list state: a FlexibleAdapter filled from Realm results for favourite
 * services and browser tabs, plus one-shot LiveData events that tell the UI to open a URL, show
 * the add flow, open the picker or refresh. The init block reads the current tab's service, loads
 * services and tabs, builds the rows and only then publishes the adapter. Realm change listeners
 * keep the adapter in step: any tab insertion or deletion rebuilds every row, while service
 * changes are patched row by row. setPendingPosition detaches the service listener and
 * applyPendingMove reattaches it; onCleared removes all listeners and closes the Realm.
 */
package com.renridex.pop.favourite.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.favourite.adapter.AddFavouriteItem
import com.renridex.pop.favourite.adapter.FavouriteItem
import com.renridex.pop.favourite.adapter.FavouriteItemBase
import com.renridex.pop.favourite.adapter.TabsFavouriteItem
import com.renridex.pop.favourite.view.ServiceDeleteCallback
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.model.realmPersisted.BrowserTabR
import com.renridex.poplib.model.realmPersisted.ServiceR
import io.realm.Realm
import io.realm.RealmResults
import io.realm.OrderedRealmCollectionChangeListener
import eu.davidea.flexibleadapter.FlexibleAdapter

class FavouriteViewModel(application: Application) : AndroidViewModel(application), ServiceDeleteCallback {

    /**
     * Set once in init; later updates mutate the same adapter instance rather than posting a new
     * value.
     */
    val itemsSource = MutableLiveData<FlexibleAdapter<FavouriteItemBase>>()

    private val hasItemsSource = MutableLiveData<Boolean>()

    private val openServiceSource = MutableLiveData<String>()
    val openServiceEvents: LiveData<String> = openServiceSource.toSingleEvent()

    private val selectTabSource = MutableLiveData<Unit>()
    private val selectTabEvents: LiveData<Unit> = selectTabSource.toSingleEvent()

    private val urlSource = MutableLiveData<String>()
    val urlEvents: LiveData<String> = urlSource.toSingleEvent()

    private val showAddSource = MutableLiveData<Unit>()
    val showAddEvents: LiveData<Unit> = showAddSource.toSingleEvent()

    private val organizeModeSource = MutableLiveData(false)
    val organizeModeEvents: LiveData<Boolean> = organizeModeSource.toSingleEvent()

    private val pickerSource = MutableLiveData<Unit>()
    val pickerEvents: LiveData<Unit> = pickerSource.toSingleEvent()

    private val adapter = FlexibleAdapter<FavouriteItemBase>(null)

    private val tabManager = POPBrowserTabManager.getInstance(getApplication())
    private val favouriteRepository = ServiceManager.getInstance(getApplication())
    private val iconManager = POPServiceIconManager.getInstance(getApplication())
    private val tutorialManager = POPTutorialManager.getInstance(getApplication())

    private var tabResults: RealmResults<BrowserTabR>? = null
    private var serviceResults: RealmResults<ServiceR>? = null

    /**
     * Opened when the view model is created and closed in onCleared; tab lookups and title lookups
     * in createItem use it.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    /**
     * Service id of the tab current at creation, or the last one passed to highlightService; rows
     * whose URL maps to it are marked selected.
     */
    private var currentServiceId: String? = null
    var selectedItem: FavouriteItem? = null
        private set

    /**
     * Row remembered between setPendingPosition and applyPendingMove; moveItem clears it, so a
     * completed move selects nothing.
     */
    private var pendingPosition: Int? = null

    val hasItems: MutableLiveData<Boolean> get() = hasItemsSource
    val refreshEvents: LiveData<Unit> get() = selectTabEvents
    /**
     * Counts stored favourites only and is 0 before services load; the add tile sits at this index
     * in the adapter.
     */
    val serviceCount: Int
        get() = serviceResults?.size ?: 0

    init {
        // With no current tab id, currentServiceId stays null and no row starts selected.
        val browserTabId = POPSharedPreferencesManager.currentBrowserTabId
        if (browserTabId != null) {
            val tab = tabManager.tabById(browserTabId, realm)
            currentServiceId = tab?.serviceId
        }
        // Services must load before rebuildItems, which walks serviceResults, and the adapter is
        // published only once it holds rows.
        reloadServices()
        loadTabs()
        rebuildItems()
        itemsSource.value = adapter
    }

    private fun loadTabs() {
        tabResults = tabManager.tabs(realm)
        observeTabChanges()
    }

    private fun reloadServices() {
        // Removing the listener first stops the previous result set from patching the adapter
        // after it is replaced.
        removeServiceListener()
        favouriteRepository.resetServicesPosition()
        serviceResults = favouriteRepository.getFavouritesSorted()
        observeServiceChanges()
    }

    // Rebuilds the list whenever a browser tab is opened or closed
    private fun observeTabChanges() {
        tabResults?.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<BrowserTabR>> { _, changeSet ->
            if (changeSet.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty()) {
                rebuildItems()
            }
        })
    }

    // Mirrors deletions, insertions and changes of the stored services into the adapter
    private fun observeServiceChanges() {
        serviceResults?.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<ServiceR>> { collection, changeSet ->
            val isOrganizeMode = organizeModeSource.value ?: false
            // Realm reports deletions against the old ordering and insertions and changes against
            // the new one, so removals go first; this matches the adapter only because rows keep
            // serviceResults indices.
            adapter.removeItems(changeSet.deletions.toMutableList())
            changeSet.insertions.forEach { index ->
                val service = collection[index]
                if (service != null) {
                    adapter.addItem(index, createItem(service))
                }
            }
            changeSet.changes.forEach { index ->
                val service = collection[index]
                if (service != null) {
                    val existing = adapter.getItem(index)
                    // Only plain favourite rows are replaced, so a row showing the tabs tile keeps
                    // its tile when its service changes.
                    if (existing is FavouriteItem) {
                        adapter.updateItem(index, createItem(service), null)
                    }
                }
            }
            updateHasItems()
        })
    }

    private fun updateHasItems() {
        // Counts every adapter row, including the add tile that rebuildItems always appends.
        hasItemsSource.value = adapter.itemCount != 0
    }

    private fun rebuildItems() {
        // Every rebuild creates fresh item objects, so selected and removable flags are recomputed
        // from the current state.
        val items = mutableListOf<FavouriteItemBase>()
        val organizeMode = organizeModeSource.value ?: false

        val currentTabServiceUrl = favouriteRepository.getCurrentTabUrl()

        // The service whose URL matches the current tab is shown as the tabs tile in its place, so
        // rows keep the indices of serviceResults. The add tile comes last, at serviceCount.
        serviceResults?.forEach { service ->
            if (service.url != currentTabServiceUrl) {
                items.add(createItem(service))
            } else {
                items.add(TabsFavouriteItem(getApplication()))
            }
        }
        // Example: services A, B, C with the current tab on B's URL give rows A, tabs tile, C, add
        // tile, so the add tile sits at index 3, equal to serviceCount.
        items.add(AddFavouriteItem().apply { visible = tutorialManager.shouldShowAddService() })

        adapter.clear()
        adapter.updateDataSet(items)
        updateHasItems()
    }

    fun applyPendingMove() {
        // Only a position left uncleared by moveItem is selected; reloadServices then reattaches
        // the service listener that setPendingPosition removed.
        pendingPosition?.let { selectItem(it) }
        pendingPosition = null
        reloadServices()
    }

    fun removeServiceListener() {
        serviceResults?.removeAllChangeListeners()
    }

    override fun onCleared() {
        super.onCleared()
        tabResults?.removeAllChangeListeners()
        removeServiceListener()
        realm.close()
    }

    fun onItemClick(position: Int) {
        // Rows of any other type make itemAt return null, and the click does nothing.
        when (val item = itemAt(position)) {
            is FavouriteItem -> openServiceSource.value = item.url
            is AddFavouriteItem -> onAddClicked()
            is TabsFavouriteItem -> openServiceSource.value = favouriteRepository.getCurrentTabUrl()
        }
    }

    /**
     * Does nothing in organize mode, for non-favourite rows, or for the service already current;
     * otherwise it stores the row as selectedItem for FavouriteMenuSheet and fires refreshEvents.
     */
    private fun selectItem(position: Int) {
        val isOrganizeMode = organizeModeSource.value ?: false
        if (isOrganizeMode) return
        val item = adapter.getItem(position)
        if (item is FavouriteItem) {
            if (favouriteRepository.matchServiceForUrl(item.url) == favouriteRepository.getCurrentServiceId())
                return
            selectedItem = item
            selectTabSource.value = Unit
        }
    }

    fun setPendingPosition(position: Int?) {
        // Realm updates no longer move rows between this call and applyPendingMove.
        removeServiceListener()
        pendingPosition = position
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        pendingPosition = null
        // Adapter positions are passed straight through, which works because rows share indices
        // with serviceResults.
        favouriteRepository.swapPositions(fromPosition, toPosition)
        POPAnalyticsManager.getInstance(getApplication())
            .sendDragDropEvent()
    }


    fun onAddClicked() {
        // The first press turns the tutorial step off, rebuilds so the add tile's visibility is
        // read again, and opens the picker; later presses open the add flow through showAddEvents.
        if (tutorialManager.shouldShowAddService()){
            tutorialManager.disableAddService()
            reloadAll()
            pickerSource.value = Unit
        }
        else {
            tutorialManager.disableStepAddFav()
            POPAnalyticsManager.getInstance(getApplication())
                .sendOpenServicePickerEvent()
            showAddSource.value = Unit
        }
    }

    fun reloadAll() {
        reloadServices()
        rebuildItems()
    }

    fun refreshItems() {
        rebuildItems()
    }

    fun toggleOrganizeMode() {
        // Analytics fires only when leaving organize mode, that is, when current was true; the
        // rebuild makes each row's removable flag follow the new mode.
        val current = organizeModeSource.value ?: false
        organizeModeSource.value = !current

        if (current) {
            POPAnalyticsManager.getInstance(getApplication())
                .sendOrganizeEvent()
        }

        rebuildItems()
    }

    private fun itemAt(position: Int): FavouriteItemBase? {
        return when (val item = adapter.getItem(position)) {
            is FavouriteItem -> item
            is AddFavouriteItem -> item
            is TabsFavouriteItem -> item
            else -> null
        }
    }

    private fun createItem(service: ServiceR): FavouriteItem {
        // A null currentServiceId never selects an item, even when matchServiceForUrl returns null.
        val isSelected = currentServiceId != null &&
                currentServiceId == favouriteRepository.matchServiceForUrl(service.url)
        val isOrganizeMode = organizeModeSource.value ?: false
        // Falls back to the repository's display name when the icon manager has no title for the
        // URL.
        val title = iconManager.getTitleByUrl(service.url, realm)
            ?: favouriteRepository.getDisplayName(service.url)

        return FavouriteItem(
            url = service.url,
            name = title,
            selected = isSelected,
            removable = isOrganizeMode,
            listener = this,
            context = getApplication()
        )
    }

    override fun deleteService(url: String) {
        // urlSource carries the matched service id, and only when one exists; the favourite is
        // removed in a Realm transaction either way.
        val serviceId = favouriteRepository.matchServiceForUrl(url)
        if (serviceId != null){
            urlSource.value = serviceId
        }
        POPRealmManager.getRealm().executeTransaction(Realm.Transaction { realmInstance ->
            favouriteRepository.removeFavourite2(url, realmInstance)
        })
    }

    fun deleteSelected() {
        // Does nothing when no item is selected.
        selectedItem?.let { favourite ->
            deleteService(favourite.url)
        }
    }

    fun highlightService(serviceId: String) {
        // Stored even when the adapter is empty, so rows built later by createItem pick it up.
        currentServiceId = serviceId

        val items = adapter.currentItems
        val last = items.size - 1
        if (last < 0) return

        // Only rows whose selection flips are notified: moving from service X to Y notifies X's
        // row and Y's row and nothing else.
        for (i in 0..last) {
            val item = items[i]
            if (item is FavouriteItem) {
                if (item.selected && favouriteRepository.matchServiceForUrl(item.url) != serviceId) {
                    item.selected = false
                    adapter.notifyItemChanged(i)
                }
                else if (!item.selected && favouriteRepository.matchServiceForUrl(item.url) == serviceId) {
                    item.selected = true
                    adapter.notifyItemChanged(i)
                }
            }
        }
    }

}
