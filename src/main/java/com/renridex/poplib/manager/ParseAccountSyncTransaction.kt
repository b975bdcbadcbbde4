/*
 * Applies one account sync answer to Realm in a single transaction, walking the add, update and
 * remove arrays in that order. Adds and updates upsert contacts through ContactR and hand rooms to
 * the sync manager, while removes only touch rooms. Any added contact or room sets the flag the
 * caller shares. If an added contact is the signed-in user's own and marked deleted, it starts a
 * separate chain that clears local contact data and the download cache, then de-authorises.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.ContactR
import io.realm.Realm
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ParseAccountSyncTransaction(private val manager: POPSyncManager,
                                           private val jsonAdds: JSONArray?,
                                           private val hasNewContacts: Ref.BooleanRef,
                                           private val jsonUpds: JSONArray?,
                                           private val jsonRems: JSONArray?,
                                           private val startTime: Long) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (jsonAdds != null) {
            for (index in 0 until jsonAdds.length()) {
                val contactJson = jsonAdds.getJSONObject(index).optJSONObject("contact")
                if (contactJson != null) {
                    val uid = contactJson.optString("uid")
                    // The current user's own contact was deleted: clean up and log out
                    if (uid == POPAuthManager.getInstance(manager.context).uid && contactJson.optBoolean("is_deleted")) {
                        // The removal runs on an io thread, apart from this transaction, and the
                        // cleanup runs on the main thread; errors are logged, and the subscriber's
                        // error callback is empty.
                        Observable.just("").doOnNext { ContactR.removeContact(manager.context) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .doOnError { e ->
                                    e.printStackTrace()
                                    ParseLogger.log(e)
                                }
                                .subscribe({
                                    POPDownloadManager.getInstance(manager.context).clearAllCache()
                                    // Of the two runnables, one posts a forced logout request and
                                    // the other tells the UI about the logout.
                                    POPAuthManager.getInstance(manager.context).deAuthorise(manager.context, true, Runnable {
                                        POPEventsIn.postForceLogOutRequested()
                                    }, Runnable { POPNotificationManager.notifyUI(POPConstants.ACTION_LOGGED_OUT) })
                                }, { })
                    }
                    // This also runs for the user's own deleted contact, so that contact is still
                    // upserted and marked saved.
                    ContactR.initOrGetExistingEntity(contactJson, realm, manager.context) { contact -> contact.isSaved = true }
                    hasNewContacts.element = true
                }

                // One add entry may carry both a contact and a room, and each is handled on its
                // own.
                val roomJson = jsonAdds.getJSONObject(index).optJSONObject("room")
                if (roomJson != null) {
                    // Adds pass true here, and updates pass false.
                    manager.parseRoomJson(roomJson, realm, true)
                    hasNewContacts.element = true
                }
            }
        }

        if (jsonUpds != null) {
            for (i in 0 until jsonUpds.length()) {
                val contactJson = jsonUpds.getJSONObject(i).optJSONObject("contact")
                if (contactJson != null) {
                    // The callback is empty, so updates leave isSaved as it was.
                    ContactR.initOrGetExistingEntity(contactJson, realm, manager.context) { contact-> }
                }

                val roomJson = jsonUpds.getJSONObject(i).optJSONObject("room")
                if (roomJson != null) {
                    manager.parseRoomJson(roomJson, realm, false)
                }
            }
        }

        // Remove entries are read only for rooms, and any contacts in them are skipped.
        if (jsonRems != null) {
            for (i in 0 until jsonRems.length()) {

                val roomJson = jsonRems.getJSONObject(i).optJSONObject("room")
                if (roomJson != null) {
                    manager.updateRoomOnDelete(roomJson, realm)
                }
            }
        }
        val message = "Account sync took " + (System.currentTimeMillis() - startTime)
    }

}
