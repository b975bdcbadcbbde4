package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.ContactR
import io.realm.Realm

/**
 * Transaction that copies a local contact into Realm.
 */
internal fun POPRoomManager.createLocalContactTransaction(contact: ContactR): Realm.Transaction {
    // The ?. skips the copy if the realm is null.
    return Realm.Transaction { realm -> realm?.copyToRealm(contact) }
}
