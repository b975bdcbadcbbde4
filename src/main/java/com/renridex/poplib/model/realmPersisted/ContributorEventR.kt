/*
 * Persists a contributor event in Realm; rooms lists each RoomR whose contributorEvents link it.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

/**
 * Represent a contributor event
 */
open class ContributorEventR : RealmObject() {

    @PrimaryKey
    lateinit var uid: String
    lateinit var type: String
    lateinit var value: String
    @LinkingObjects("contributorEvents")
    val rooms: RealmResults<RoomR>? = null

    init {
        uid = ""
        value = ""
        type = ""
    }

    /**
     * type is stored as a plain String; these two constants name the kinds of event.
     */
    enum class ContributorEventType {
        ADD,
        REMOVE
    }
}
