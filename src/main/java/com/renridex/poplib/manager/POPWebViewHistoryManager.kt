/*
 * Records WebView page visits as WebViewHistoryR rows and reads, deletes or clears them, each time
 * in a Realm that the caller supplies. addHistory and clearHistory write without opening a
 * transaction, so the caller must already hold a write transaction on that Realm, while
 * deleteHistory opens its own.
 */
package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.model.realmPersisted.WebViewHistoryR
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date

class POPWebViewHistoryManager private constructor(val context: Context){

    private val TAG: String = POPWebViewHistoryManager::class.java.getSimpleName()

    /**
     * Holds the last URL this instance stored, in memory only, to drop immediate repeats.
     */
    private lateinit var lastUrl : String

    init {
        lastUrl = ""
    }

    /**
     * Consecutive duplicates are dropped, e.g. visits A, A, B, A store three rows: A, B, A.
     */
    fun addHistory(url: String, title: String, realm: Realm) {
        if (url == lastUrl) {
            return
        }

        lastUrl = url

        val webViewHistoryR = WebViewHistoryR()
        webViewHistoryR.uid = Utils.createUid()
        webViewHistoryR.url = url
        webViewHistoryR.date = Date()
        webViewHistoryR.title = title

        realm.copyToRealmOrUpdate(webViewHistoryR)
    }

    fun clearHistory(realm : Realm) {
        realm.delete(WebViewHistoryR::class.java)
    }

    /**
     * Deletes the first row whose uid matches, inside its own transaction; an unknown uid leaves
     * the Realm unchanged.
     */
    fun deleteHistory(uid: String, realm: Realm) {
        val query = realm.where(WebViewHistoryR::class.java)
        query.equalTo("uid", uid)
        var webViewHistoryR = query.findFirst() as WebViewHistoryR?

        if (webViewHistoryR != null) {
            webViewHistoryR.isValid()
            realm.executeTransaction {
                webViewHistoryR?.deleteFromRealm()
            }
        }
    }

    /**
     * Returns every history row, sorted newest date first.
     */
    fun getCurrentHistory(realm: Realm): RealmResults<WebViewHistoryR> {
        val query = realm.where(WebViewHistoryR::class.java)
        query.sort(
            "date",
            Sort.DESCENDING
        )

        return query.findAll()
    }

    companion object: SingletonHolder<POPWebViewHistoryManager, Context>(::POPWebViewHistoryManager)
}
