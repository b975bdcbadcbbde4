/*
 * Realm-stored browser tab keyed by uid, holding its current URL, service id and three timestamps,
 * and deriving per-tab file names from the uid.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Represent a tab of the browser
 */
open class BrowserTabR : RealmObject() {

    @PrimaryKey
    lateinit var uid: String
    lateinit var currentUrl: String
    lateinit var serviceId: String
    lateinit var createdAt: Date
    lateinit var updatedAt: Date
    lateinit var screenCapturedAt: Date

    init {
        uid = ""
        currentUrl = ""
        serviceId = ""
        createdAt = Date()
        updatedAt = Date()
        screenCapturedAt = Date()
    }

    /**
     * Names differ per tab only through uid; for example, uid "a1" gives
     * "browser_tab_screen_shot_a1.jpeg".
     */
    fun screenShotFileName(): String = "browser_tab_screen_shot_" + uid + ".jpeg"

    fun restoreFileName(): String = "browser_tab_" + uid + ".tmp"
}
