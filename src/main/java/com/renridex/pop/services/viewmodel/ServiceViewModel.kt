/*
 * Holds the popular services list for a screen and turns one entry into a saved favourite.
 * loadServices fills a single FlexibleAdapter from the repository, and that adapter is published
 * once through adapterLiveData. saveService reads the item at a position and writes the favourite
 * and its icon in one Realm transaction. It then posts the saved URL as a one-shot title and
 * removes the row.
 */
package com.renridex.pop.services.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.services.item.ServiceItem
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.IconSource
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import java.util.Date
import eu.davidea.flexibleadapter.FlexibleAdapter

class ServiceViewModel(application: Application) :
    AndroidViewModel(application) {

    private val repository = ServiceManager.getInstance(application)

    private val titleData = MutableLiveData<String>()
    val title: LiveData<String> = titleData.toSingleEvent()

    private val loadingState = MutableLiveData<Boolean>()
    private val errorState = MutableLiveData<Boolean>()

    /**
     * One adapter lives as long as the view model, so positions given to saveService index its
     * current rows.
     */
    private val popularAdapter = FlexibleAdapter<ServiceItem>(null, null, true)

    val adapterLiveData = MutableLiveData<FlexibleAdapter<ServiceItem>>()

    init {
        loadingState.toSingleEvent()
        errorState.toSingleEvent()
        adapterLiveData.value = popularAdapter
    }

    fun saveService(position: Int) {
        // A position with no item gives null and the call returns without writing.
        val item = popularAdapter.getItem(position) ?: return
        val url = item.url
        val name = item.name
        val icon = item.icon

        // The favourite and its icon are written in the same transaction, so both are written
        // together or neither is.
        POPRealmManager.getRealm().executeTransaction { realm ->
            val template = repository.addFavourite2(url, Date(), true, false, true, false, realm)
            // If addFavourite2 returns null, nothing is saved, the title is not posted and the
            // item stays in the list.
            template?.let {
                // With no icon fetched yet, only the favourite is stored.
                icon?.let {
                    POPServiceIconManager.getInstance(getApplication()).save(url, icon, IconSource.API, name, realm)
                }
                titleData.value = template.url
                // Removing by position drops the row just saved, so it no longer appears in the
                // list.
                popularAdapter.removeItem(position)
            }
        }
    }

    fun loadServices() {
        // Clearing first means the list shows only what the repository returns now.
        popularAdapter.clear()
        popularAdapter.updateDataSet(repository.getPopularServices(getApplication()))
    }

    /**
     * The repository computes the popular list afresh on each call, leaving out the favourites
     * saved since, so a reload is all a refresh needs.
     */
    fun refresh() {
        loadServices()
    }
}
