/*
 * Realm-stored bookmark keyed by uid, holding a URL, a title and a date.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Represent a bookmark
 */
open class BookmarkR : RealmObject() {

    @PrimaryKey
    lateinit var uid: String
    lateinit var url: String
    lateinit var title: String
    lateinit var date: Date

    /**
     * Fills every lateinit field at construction, so reads never throw; date starts as the
     * creation time.
     */
    init {
        uid = ""
        url = ""
        title = ""
        date = Date()
    }
}
