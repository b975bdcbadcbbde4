/*
 * Reports an image session as viewed; on server error code 350 it reports the image received,
 * reports viewed again, and then, given any status back, runs updateToUnread on the stored session
 * in its own transaction.
 */
package com.renridex.poplib.model.realmPersisted

import com.renridex.poplib.manager.POPApiManager
import io.realm.Realm

fun markAsReadImage(currentUid: String) {
    POPApiManager.notifySessionImageViewed(currentUid) { success, status ->
        if (status?.serverErrorCode == 350) {
            POPApiManager.notifySessionImageReceived(currentUid) { success, status ->
                POPApiManager.notifySessionImageViewed(currentUid) { success, status ->
                    if (status != null) {
                        Realm.getDefaultInstance().use {
                            it.executeTransaction { realm -> SessionR.findInDb(currentUid, realm)?.updateToUnread() }
                        }
                    }
                }
            }
        }
    }
}
