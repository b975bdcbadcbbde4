/*
 * Realm model holding one service icon per `serviceId`, its primary key, with the file name,
 * title, timestamps and integer version and source.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class ServiceIconR: RealmObject() {
    @PrimaryKey
    var serviceId: String = ""
    var fileName: String = ""
    var title: String = ""
    var createdAt: Date = Date()
    var updatedAt: Date = Date()
    var version: Int = 1
    var source: Int = 1
}
