package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * No primary key, so Realm never merges rows sharing a url.
 */
open class WebsiteSuggestionR : RealmObject() {
    @PrimaryKey
    var url: String = ""
    var updatedAt: Date = Date()
    var hit: Int = 0
    var type: Int = 0
}
