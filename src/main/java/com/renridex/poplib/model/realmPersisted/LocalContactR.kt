/*
 * Stores a phone contact as a Realm object keyed by uid, with lookups for all contacts or one by
 * uid.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey

/***
 * Representation of a contact from the local phone
 */

open class LocalContactR (): RealmObject() {
    /**
     * Realm requires a distinct uid per stored contact, which findInDb relies on.
     */
    @PrimaryKey
    var uid: String = ""

    var name: String = ""
    var phone: String = ""
    var hasWhatsapp: Boolean = false

    companion object {

        /**
         * With no filter, every stored contact is returned; an empty table gives empty results,
         * not null.
         */
        fun findAll(realm: Realm): RealmResults<LocalContactR> {
            val query = realm.where(LocalContactR::class.java)
            val q2 = query.findAll()
            return q2
        }

        /**
         * Returns null when no contact has this uid; as uid is the primary key, at most one can
         * match.
         */
        fun findInDb(uid: String, realm: Realm): LocalContactR? {

            val q1 = realm.where(LocalContactR::class.java)
            val q2 = q1.equalTo("uid", uid)
            val q3 = q2.findFirst()

            return q3
        }
    }
}
