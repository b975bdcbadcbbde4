package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * One row per url, its primary key.
 */
open class WebsiteSuggestionR : RealmObject() {
    @PrimaryKey
    var url: String = ""
    var updatedAt: Date = Date()
    var hit: Int = 0
    var type: Int = 0
}
