/*
 * Same three-step flow as the image case, using the web notify calls: viewed, then on code 350
 * received and viewed again, then updateToUnread locally when a status returns.
 */
package com.renridex.poplib.model.realmPersisted

import com.renridex.poplib.manager.POPApiManager
import io.realm.Realm

fun markAsReadWeb(currentUid: String) {
    POPApiManager.notifySessionWebViewed(currentUid) { success, status ->
        if (status?.serverErrorCode == 350) {
            POPApiManager.notifySessionWebReceived(currentUid) { success, status ->
                POPApiManager.notifySessionWebViewed(currentUid) { success, status ->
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
