package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * One row per url, its primary key; position is indexed for lookups.
 */
open class ServiceR: RealmObject() {
    @Index
    var position: Int = 0
    @PrimaryKey
    var url: String = ""
    var createdAt: Date = Date()
    var updatedAt: Date = Date()
}
