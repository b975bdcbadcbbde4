/*
 * Drives a picker of suggested services. On creation it loads the suggestions off the main thread,
 * fills a FlexibleAdapter with items that all start selected, and publishes the adapter, a loading
 * flag and the summed count of selected items through LiveData. Toggling a row flips its flag and
 * recomputes the sum. dismissAndSave writes the selected urls as favourites in one Realm
 * transaction, turns off the welcome screen and fires the close signal. An empty suggestion list
 * closes the picker at once.
 */
package com.renridex.pop.suggestion.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.suggestion.picker.SuggestionItem
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPTutorialManager
import io.realm.Realm
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import eu.davidea.flexibleadapter.FlexibleAdapter

class SuggestionPickerViewModel(application: Application) : AndroidViewModel(application) {

    val items = MutableLiveData<FlexibleAdapter<SuggestionItem>>()
    val selectedCount = MutableLiveData<Int>()
    val loading = MutableLiveData<Boolean>()
    private val closeEvent = MutableLiveData<Unit>()
    val closeSignal: LiveData<Unit> = closeEvent.toSingleEvent()
    private val settings = ServiceManager.getInstance(application)
    private val adapter = FlexibleAdapter<SuggestionItem>(null)

    init {
        val serviceIconManager = POPServiceIconManager.getInstance(application)
        // The adapter is published before loading, so observers hold the same instance that is
        // later filled in place.
        items.value = adapter
        loadSuggestions()
    }

    // MARK: - Lifecycle helpers

    private fun emitClose() {
        closeEvent.value = Unit
    }

    // Cargar sugerencias

    private fun loadSuggestions() {
        loading.value = true
        val suggestedItems = mutableListOf<SuggestionItem>()
        // Service lookups run on the IO dispatcher. A service with no url is skipped, and a
        // missing name becomes an empty string.
        GlobalScope.launch(Dispatchers.IO) {
            val servicesUrls = settings.getSuggestedServices()
            for (service in servicesUrls) {
                val url = settings.getServiceUrl(service)
                if (url != null) {
                    val name = settings.getServiceName(service) ?: ""
                    val count = settings.getServiceSize(service)
                    suggestedItems.add(SuggestionItem(url, name, count, true, getApplication<Application>()))
                }
            }

            // LiveData values are set back on the main dispatcher, because setValue must be called
            // on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                loading.value = false
                // Checks the raw service list, not suggestedItems, so the picker stays open when
                // services exist even if none of them had a url.
                if (servicesUrls.isEmpty()) {
                    emitClose()
                    return@launch
                }

                adapter.clear()
                adapter.updateDataSet(suggestedItems)
                updateSelectedCount()
            }
        }
    }

    // Selección
    private fun updateSelectedCount() {
        val items = adapter.currentItems
        // Sums the counts of selected items only; for example, counts 3 and 5 with only the first
        // selected give 3.
        val total =
                items.fold(0) { acc, item -> acc + if (item.isSelected()) item.getCount() else 0 }
        selectedCount.value = total
    }

    fun toggleSelection(position: Int) {
        // A position with no item gives null, which leaves the selection and the count unchanged.
        adapter.getItem(position)?.let { item ->
            item.setSelected(!item.isSelected())
            adapter.notifyItemChanged(position)
            updateSelectedCount()
        }
    }

    // Guardar selección
    fun dismissAndSave() {
        // All favourites are added inside one transaction, and each addFavourite2 call is given
        // that transaction's realm.
        POPRealmManager.getRealm().executeTransaction(Realm.Transaction { realm ->
            val selected = adapter.currentItems.filter { it.isSelected() }
            selected.forEach { item ->
                settings.addFavourite2(item.getUrl(), Date(), false, true, true, false, realm)
            }
        })
        POPTutorialManager.getInstance(getApplication<Application>()).disableWelcomeScreen()
        emitClose()
    }
}
