/*
 * Keeps the search-provider list and a live count of browser tabs for a home search screen. The
 * constructor opens a Realm instance and queries tabs through it. refresh() fills the adapter with
 * every SearchProviders value and publishes the stored provider id. It then re-attaches the tab
 * change listener and publishes the current count. setSearchProvider stores a new id and emits its
 * title, and onCleared detaches the listener and closes the Realm instance this view model owns.
 */
package com.renridex.pop.feature.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.R
import com.renridex.pop.searchprovider.SearchProviderAdapter
import com.renridex.pop.searchprovider.SearchProviderItem
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.model.SearchProviders
import com.renridex.poplib.model.realmPersisted.BrowserTabR
import io.realm.Realm
import io.realm.RealmResults

class HomeSearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once with an empty list; loadProviders clears and refills this same instance.
     */
    private val providerAdapter = SearchProviderAdapter(
            getApplication(),
            R.layout.fragment_favourite_search_provider_item,
            ArrayList()
    )
    /**
     * Set only in init, so observers receive one adapter object for the view model's lifetime.
     */
    val providerAdapterLiveData = MutableLiveData<SearchProviderAdapter>()

    // To Update selected search provider
    private val selectedProviderIdLiveData = MutableLiveData<Int>()
    val selectedProviderId = selectedProviderIdLiveData.toSingleEvent()

    private val selectedTitleLiveData = MutableLiveData<String>()
    val selectedTitle = selectedTitleLiveData.toSingleEvent()

    /**
     * Starts at 0 until refresh or a tab insertion or deletion publishes the real size.
     */
    private val tabCountLiveData = MutableLiveData(0)
    val tabCount = tabCountLiveData.toSingleEvent()

    private var browserTabs: RealmResults<BrowserTabR>? = null

    /**
     * Opened at construction and closed in onCleared; browserTabs is only usable while this
     * instance is open.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    init {
        // The returned instance is not kept.
        ServiceManager.getInstance(application)
        val manager = POPBrowserTabManager.getInstance(getApplication())
        browserTabs = manager.tabs(realm)
        providerAdapterLiveData.value = providerAdapter
    }

    private fun registerTabsListener() {
        // Removing first keeps repeated refresh calls from stacking duplicate listeners.
        browserTabs?.removeAllChangeListeners()
        browserTabs?.addChangeListener { results, changeSet ->
            if (changeSet.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty()) {
                updateTabCount()
            }
        }
    }

    private fun updateSelectedProviderId() {
        selectedProviderIdLiveData.value = POPSharedPreferencesManager.currentSearchProvider
    }

    private fun updateTabCount() {
        val tabCount = browserTabs?.size ?: 0
        tabCountLiveData.value = tabCount
    }

    fun loadProviders() {
        // Clearing first means repeated loads never duplicate entries.
        providerAdapter.clear()
        val allProviders = SearchProviders.values()
        for (searchProvider in allProviders) {
            providerAdapter.add(SearchProviderItem(searchProvider))
        }
        updateSelectedProviderId()
    }

    fun refresh() {

        loadProviders()
        registerTabsListener()
        updateTabCount()

    }

    override fun onCleared() {
        super.onCleared()
        browserTabs?.removeAllChangeListeners()
        realm.close()
    }

    fun setSearchProvider(searchProviderId: Int) {
        // Re-selecting the current provider emits nothing.
        if (POPSharedPreferencesManager.currentSearchProvider != searchProviderId) {
            POPSharedPreferencesManager.currentSearchProvider = searchProviderId
            val title = SearchProviders.from(searchProviderId)?.title
            // An id that SearchProviders.from cannot resolve emits no title, but the id is still
            // stored and emitted.
            title?.let { selectedTitleLiveData.value = title }
            updateSelectedProviderId()
        }
    }
}
