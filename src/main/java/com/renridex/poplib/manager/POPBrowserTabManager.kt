package com.renridex.poplib.manager

import android.content.Context

import com.renridex.pop.storage.WebViewStateStore
import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.BrowserTabR

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.io.File
import java.util.Date
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class POPBrowserTabManager private constructor(val context: Context) {

    companion object : SingletonHolder<POPBrowserTabManager, Context>(::POPBrowserTabManager)

    /**
     * Obtiene todas las pestañas como resultados de la base de datos.
     */
    fun tabs(realm: Realm): RealmResults<BrowserTabR> {
        /**
         * Oldest tabs come first, and removeAllTabs walks them in this order.
         */
        return realm.where(BrowserTabR::class.java)
            .sort("createdAt", Sort.ASCENDING)
            .findAll()
    }

    /**
     * Obtiene solo una pestaña por cada `serviceId`.
     */
    fun distinctTabs(realm: Realm): RealmResults<BrowserTabR> {
        return realm.where(BrowserTabR::class.java)
            .distinct("serviceId")
            .sort("createdAt", Sort.DESCENDING)
            .findAll()
    }

    /**
     * Obtiene pestañas por un `serviceId` específico.
     */
    fun tabsByServiceId(serviceId: String, realm: Realm): RealmResults<BrowserTabR> {
        return realm.where(BrowserTabR::class.java)
            .equalTo("serviceId", serviceId)
            .sort("createdAt", Sort.ASCENDING)
            .findAll()
    }

    /**
     * Obtiene la última pestaña activa o actualizada para un servicio concreto.
     */
    fun lastActiveTabByServiceId(serviceId: String, realm: Realm): BrowserTabR? {
        return realm.where(BrowserTabR::class.java)
            .equalTo("serviceId", serviceId)
            .sort("updatedAt", Sort.DESCENDING)
            .findFirst()
    }

    /**
     * Busca una pestaña por su `browserTabId`.
     */
    fun tabById(uid: String, realm: Realm): BrowserTabR? {
        return realm.where(BrowserTabR::class.java)
            .equalTo("uid", uid)
            .findFirst()
    }

    /**
     * Obtiene el `restoreFileName` de una pestaña específica.
     */
    fun restoreFileName(browserTabId: String, realm: Realm): String? {
        val item = realm.where(BrowserTabR::class.java)
            .equalTo("uid", browserTabId)
            .findFirst()
        return item?.restoreFileName()
    }

    /**
     * Obtiene la última pestaña que ha sido actualizada.
     */
    fun lastTabUpdated(realm: Realm): BrowserTabR? {
        // Unlike lastActiveTabByServiceId, this lookup is limited to the service that is currently
        // selected.
        return realm.where(BrowserTabR::class.java)
            .equalTo("serviceId", ServiceManager.ServiceNameProvider.getInstance(context).getCurrentServiceId())
            .sort("updatedAt", Sort.DESCENDING)
            .findFirst()
    }

    /**
     * Crea y guarda una nueva pestaña.
     */
    fun createTab(url: String, serviceId: String, realm: Realm): BrowserTabR? {
        val tab = BrowserTabR().apply {
            // This random UUID is the value that tabById later matches against the uid field.
            uid = UUID.randomUUID().toString()
            currentUrl = url
            this.serviceId = serviceId
        }
        return realm.copyToRealmOrUpdate(tab)
    }

    /**
     * Elimina una pestaña específica por su ID.
     */
    fun removeTabById(uid: String, realm: Realm) {
        val item = tabById(uid, realm)
        item?.let { removeTab(it) }
    }

    /**
     * Elimina todas las pestañas existentes.
     */
    fun removeAllTabs(realmT: Realm) {
        tabs(realmT).forEach { removeTab(it) }
    }

    /**
     * Lógica centralizada para borrar una pestaña.
     * Nota: La limpieza de cookies solo debe ocurrir si no quedan más pestañas.
     */
    private fun removeTab(browserTab: BrowserTabR) {
        // File cleanup failures are swallowed so the database row is still removed.
        try {
            val fileUtils = FileUtils.getInstance(context)
            // Borrar el archivo de estado de WebView y la captura
            WebViewStateStore.getInstance(context).deleteFile(File(fileUtils.browserStoragePath, browserTab.restoreFileName()))
            File(fileUtils.browserStoragePath, browserTab.screenShotFileName()).delete()
        } catch (e: Exception) {
            // Los errores al borrar los archivos se ignoran
        }

        // The check needs the tab's own Realm, so for a tab with no Realm the cookie step is
        // skipped.
        browserTab.realm?.let {
            // Limpiar cookies solo si esta era la última pestaña
            if (tabs(it).size == 1) {
                // Cookie clearing is posted to the main thread and not awaited, so it may finish
                // after the tab row is gone.
                GlobalScope.launch(Dispatchers.Main) { POPAuthManager.getInstance(context).clearCookies() }
            }
        }
        browserTab.deleteFromRealm()
    }

    /**
     * Actualiza la URL de una pestaña existente.
     */
    fun updateTabUrlById(browserTabId: String, url: String, serviceId: String?, realm: Realm) {
        val item = tabById(browserTabId, realm)
        item?.apply {
            currentUrl = url
            // A null serviceId keeps the tab's current service.
            serviceId?.let { this.serviceId = it }
            // Refreshing updatedAt makes this tab the first result of lastActiveTabByServiceId and
            // lastTabUpdated.
            updatedAt = Date()
        }
    }

    /**
     * Marca una pestaña como recientemente actualizada.
     */
    fun updateTabById(browserTabId: String, realm: Realm) {
        val item = tabById(browserTabId, realm)
        item?.apply {
            // Only the timestamp changes, which moves the tab to the front of the lookups sorted
            // by updatedAt descending.
            updatedAt = Date()
        }
    }
}
