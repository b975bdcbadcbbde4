/*
 * Realm row holding a url, a title and a date, keyed by a uid string.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class WebViewHistoryR : RealmObject() {
    @PrimaryKey
    var uid: String = ""
    var url: String = ""
    var title: String = ""
    var date: Date = Date()
}
