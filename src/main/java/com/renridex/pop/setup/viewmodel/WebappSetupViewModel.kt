/*
 * Loads the installed webapps into one shared FlexibleAdapter so the user can pick some to add as
 * favourites. While they choose, it keeps the progress, message and can-add-more values in step
 * with a limit based on the current favourite count. Loading runs on a background coroutine and
 * then switches to the main thread to fill the adapter, or to signal a refresh when no ids exist.
 * Toggling an item recomputes the counter from the adapter's selected items. confirmSelection
 * writes every selected item as a favourite in one Realm transaction, turns off the welcome screen
 * and signals a refresh.
 */
package com.renridex.pop.setup.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.servicepicker.ServicePickerItem
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPTutorialManager
import java.util.Date
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import eu.davidea.flexibleadapter.FlexibleAdapter

class WebappSetupViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the same adapter for the view model's whole life; loading replaces the adapter's
     * contents, never this value.
     */
    val items: MutableLiveData<FlexibleAdapter<ServicePickerItem>> = MutableLiveData()

    val progress: MutableLiveData<Int> = MutableLiveData()

    val message: MutableLiveData<String> = MutableLiveData()

    val loading: MutableLiveData<Boolean> = MutableLiveData()

    val canAddMore: MutableLiveData<Boolean> = MutableLiveData()

    private val refreshTrigger: MutableLiveData<Unit> = MutableLiveData()

    /**
     * Observers learn of refreshes only through this value, which toSingleEvent derives from
     * refreshTrigger.
     */
    val refreshEvent: LiveData<Unit> = refreshTrigger.toSingleEvent()

    private val webappManager = ServiceManager.getInstance(application)

    private val adapter: FlexibleAdapter<ServicePickerItem> = FlexibleAdapter(null)


    init {
        items.value = adapter
        loadWebapps()
    }

    private fun loadWebapps() {
        loading.value = true

        // Filled on the background dispatcher; the main-thread block that reads it starts only
        // after the loop ends, so the list is complete by then.
        val webapps = ArrayList<ServicePickerItem>()

        GlobalScope.launch(Dispatchers.Default) {
            val ids = webappManager.getInstalledServiceIds()
            for (id in ids) {
                // An id with no URL is skipped, while a missing name does not skip the item.
                val url = webappManager.getServiceUrl(id) ?: continue
                val name = webappManager.getServiceName(id) ?: ""

                webapps.add(ServicePickerItem(url, name, false, getApplication()))
            }

            GlobalScope.launch(Dispatchers.Main) {
                loading.value = false
                // Only the id count is checked, so if ids exist but none has a URL, the adapter is
                // cleared and left empty.
                if (ids.isEmpty()) {
                    signalRefresh()
                } else {
                    adapter.clear()
                    adapter.updateDataSet(webapps)
                    this@WebappSetupViewModel.refreshCounter()
                }
            }
        }
    }

    private fun signalRefresh() {
        // loading is set back to true here, so the loading flag stays on after the empty-ids case
        // and after confirming.
        loading.value = true
        refreshTrigger.value = Unit
    }

    /**
     * The limit is 9 minus one less than the favourite count, never below 1; for example, 3
     * favourites give 9 − 2 = 7, and 12 favourites give max(−2, 1) = 1.
     */
    private fun getMaxWebapps() = max(9 - (webappManager.getFavouriteCount() - 1), 1)

    private fun refreshCounter() {
        val selectedCount = adapter.currentItems.count { it.isSelected }

        // With a limit of 1, progress and message keep their earlier values and only canAddMore
        // changes.
        if (getMaxWebapps() < 2) {
            // not able to add more because maxWebapps is less than 2
            canAddMore.value = false
            return
        }

        // Integer percentage, for example 3 selected of 7 gives 300 / 7 = 42; once the selection
        // reaches the limit the message is not updated.
        progress.value = selectedCount * 100 / getMaxWebapps()
        if (selectedCount < getMaxWebapps()) {
            this.message.value = "$selectedCount/${getMaxWebapps()} webapps added"
            canAddMore.value = true
        } else {
            canAddMore.value = false
        }
    }

    fun confirmSelection() {
        // Every selected item is stored within the same transaction, each stamped with the current
        // time.
        POPRealmManager.getRealm().executeTransaction { tx ->
            adapter.currentItems.filter { it.isSelected }.forEach { selectedItem ->
                webappManager.addFavourite2(
                    url = selectedItem.url,
                    createdAt = Date(),
                    isHome = false,
                    isEdge = true,
                    hasFaviconPermission = true,
                    isSchemeAndHost = false,
                    realm = tx
                )
            }
        }

        val tutorialManager = POPTutorialManager.getInstance(getApplication())
        tutorialManager.disableWelcomeScreen()

        signalRefresh()
    }

    fun toggleItem(position: Int) {
        // A null item leaves the selection, the row and the counter unchanged.
        val item = adapter.getItem(position)
        item?.let {
            it.setSelected(!it.isSelected)
            // Redraws only this row, then recomputes progress and the limit checks from the new
            // selection.
            adapter.notifyItemChanged(position)
            this.refreshCounter()
        }
    }
}
