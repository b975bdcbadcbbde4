/*
 * Stores a contact uid in Realm; Realm fills rooms with each RoomR whose contactsUid list links
 * this object.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class ContactUidR : RealmObject() {

    @PrimaryKey
    lateinit var uid: String
    @LinkingObjects("contactsUid")
    val rooms: RealmResults<RoomR>? = null

    init {
        uid = ""
    }
}
