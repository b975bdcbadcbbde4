/*
 * Keeps one cached Realm per thread and sets up the app-wide default Realm configuration,
 * including the ordered schema migration steps. install must run first: it registers the default
 * configuration, and getRealm later opens instances from it through Realm.getDefaultInstance.
 * getRealm and closeRealm share one map keyed by thread, and both are synchronized on the
 * singleton. A cached instance stays open until closeRealm is called from the same thread that
 * obtained it.
 */
package com.renridex.poplib.manager

import android.content.Context
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.Sort
import java.util.Date

/**
 * Holds process-wide state, so every thread that calls getRealm shares the same map.
 */
object POPRealmManager {
    val TAG = POPRealmManager::class.java.simpleName

    /**
     * Maps threadKey() strings to the Realm opened on that thread; read and written only inside
     * the synchronized methods.
     */
    private val mapRealm: HashMap<String, Realm> = HashMap()
    var isNetworkActivityIndicatorVisible = false

    // One Realm instance per thread, keyed by the thread name and id
    @Synchronized
    fun getRealm(): Realm {
        // The safe call yields null when no entry exists, and null != false is true, so this
        // branch runs both for a missing entry and for a closed one; an open cached instance gives
        // false and is reused.
        if (mapRealm[threadKey()]?.isClosed != false) {
            // Opens an instance from the configuration registered in install; calling this before
            // install has set a default configuration does not use the migration below.
            mapRealm[threadKey()] = Realm.getDefaultInstance()

            if (Thread.currentThread().name.startsWith("RxCachedThreadScheduler")) {
            }
        }

        // The entry was added above whenever it was missing or closed, so this lookup finds it.
        return mapRealm[threadKey()]!!
    }

    /**
     * Combines name and id, for example a thread named "main" with id 1 gives "main#1", so two
     * threads sharing a name still get separate entries.
     */
    private fun threadKey(): String = Thread.currentThread().let { "${it.name}#${it.id}" }

    val realm: Realm
        /**
         * The JVM name avoids a signature clash with the getRealm() function above; Java callers
         * use realm(), and each read goes through getRealm so it returns the calling thread's
         * cached instance.
         */
        @JvmName("realm") get() = getRealm()

    fun install(context: Context) {
        Realm.init(context)

        // Schema version 25 must match the highest oldVersion check in the migration; adding a
        // step means appending a new block and raising this number.
        var config: RealmConfiguration = RealmConfiguration.Builder()
            .name("default.realm")
            .compactOnLaunch()
            .schemaVersion(25)
            .migration(object : RealmMigration {
                // The blocks are independent ifs checked in ascending order, so every step above
                // the stored version runs, for example oldVersion 20 runs steps 21 through 25.
                // Later steps depend on classes created earlier, such as step 10 on ServiceR from
                // step 9 and step 25 on LocalContactR from step 16, so the order must be kept.
                override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

                    if (oldVersion < 4) {
                        // The safe calls skip the step silently when RoomR is absent; the
                        // transform sets every existing room to false.
                        realm.schema.get("RoomR")?.addField("isBlocked", Boolean::class.java)?.transform { obj -> obj["isBlocked"] = false }
                    }
                    if (oldVersion < 5) {
                        val schema = realm.schema
                        schema.get("RoomR")?.addField("isInvite", Boolean::class.java)?.transform { obj -> obj["isInvite"] = false }
                        // Added without REQUIRED or a transform, so existing sessions hold null
                        // for invitationId.
                        schema.get("SessionR")?.addField("invitationId", String::class.java)
                    }
                    if (oldVersion < 6) {
                        realm.schema.get("ContentR")?.addField("publicId", String::class.java)
                    }
                    if (oldVersion < 7) {
                        val suggestionSchema = realm.schema.create("WebsiteSuggestionR")
                        // The url string is the primary key, so each url can appear only once in
                        // WebsiteSuggestionR.
                        suggestionSchema?.addField("url", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        suggestionSchema?.addField("hit", Int::class.java, FieldAttribute.REQUIRED)
                        suggestionSchema?.addField("type", Int::class.java, FieldAttribute.REQUIRED)
                        suggestionSchema?.addField("updatedAt", Date::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 8) {
                        // Existing contacts with a null username become guests; any contact with a
                        // username gets false.
                        realm.schema.get("ContactR")?.addField("isGuest", Boolean::class.java)?.transform { obj ->
                            when(obj.isNull("username")) {
                                true -> obj.set("isGuest", true)
                                else -> obj.set("isGuest", false)
                            }

                        }
                    }
                    if (oldVersion < 9) {
                        val serviceSchema = realm.schema.create("ServiceR")
                        serviceSchema?.addField("url", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        serviceSchema?.addField("createdAt", Date::class.java, FieldAttribute.REQUIRED)
                        serviceSchema?.addField("updatedAt", Date::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 10) {
                        // The new REQUIRED Int starts at 0 in every row until the loop below
                        // numbers them.
                        realm.schema.get("ServiceR")?.addField("position", Int::class.java, FieldAttribute.REQUIRED)

                        // Sorting by createdAt ascending gives the oldest service position 0, the
                        // next 1, and so on, so three services created in order A, B, C get
                        // positions 0, 1, 2.
                        val sites = realm.where("ServiceR").sort("createdAt", Sort.ASCENDING).findAll()

                        for ((index, site) in sites.withIndex()) {
                            site.set("position", index)
                        }
                    }
                    if (oldVersion < 11) {
                        // Reads the region through the context captured by install; the rewrite
                        // below happens only when it equals "india", and otherwise step 11 changes
                        // nothing.
                        if (POPAuthManager.getInstance(context).region == "india") {

                            // Primary keys cannot be edited in place, so the matching service is
                            // replaced by a new object created under the other url key.
                            realm.where("ServiceR").equalTo("url", "https://www.amazon.com").findFirst()?.let { service ->
                                
                                realm.createObject("ServiceR", "https://www.amazon.in").let { clone ->
                                    clone.set("createdAt", service.getDate("createdAt"))
                                    clone.set("updatedAt", service.getDate("updatedAt"))
                                    // Copying position keeps the replacement in the same slot that
                                    // step 10 assigned to the original.
                                    clone.set("position", service.getInt("position"))

                                    // Deleted only after its dates and position have been copied
                                    // into the new object.
                                    service.deleteFromRealm()
                                }
                            }
                        }
                    }
                    if (oldVersion < 12) {
                        // Every field is REQUIRED, and the class is new, so no transform is needed
                        // to fill existing rows.
                        val fileSchema = realm.schema.create("WebViewFileR")
                        fileSchema?.addField("uid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        fileSchema?.addField("date", Date::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("mimeType", String::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("fileName", String::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("baseUrl", String::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("length", Long::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("contentDescription", String::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("userAgent", String::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("status", Int::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("progress", Long::class.java, FieldAttribute.REQUIRED)
                        fileSchema?.addField("requestId", Long::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 13) {
                        // serviceId is stored as a plain String rather than as a link to ServiceR.
                        val tabSchema = realm.schema.create("BrowserTabR")
                        tabSchema?.addField("uid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        tabSchema?.addField("currentUrl", String::class.java, FieldAttribute.REQUIRED)
                        tabSchema?.addField("serviceId", String::class.java, FieldAttribute.REQUIRED)
                        tabSchema?.addField("updatedAt", Date::class.java, FieldAttribute.REQUIRED)
                        tabSchema?.addField("createdAt", Date::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 14) {
                        val iconSchema = realm.schema.create("ServiceIconR")
                        iconSchema?.addField("serviceId", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        iconSchema?.addField("fileName", String::class.java, FieldAttribute.REQUIRED)
                        iconSchema?.addField("version", Int::class.java, FieldAttribute.REQUIRED)
                        iconSchema?.addField("source", Int::class.java, FieldAttribute.REQUIRED)
                        iconSchema?.addField("updatedAt", Date::class.java, FieldAttribute.REQUIRED)
                        iconSchema?.addField("createdAt", Date::class.java, FieldAttribute.REQUIRED)
                        iconSchema?.addField("title", String::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 15) {
                        // Existing tabs receive the time of the migration as their capture date,
                        // because a REQUIRED Date cannot be left null.
                        realm.schema.get("BrowserTabR")?.addField("screenCapturedAt", Date::class.java, FieldAttribute.REQUIRED)?.transform { obj ->
                            obj["screenCapturedAt"] = Date()
                        }
                    }
                    if (oldVersion < 16) {
                        val localContactSchema = realm.schema.create("LocalContactR")
                        localContactSchema?.addField("uid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        localContactSchema?.addField("phone", String::class.java, FieldAttribute.REQUIRED)
                        localContactSchema?.addField("name", String::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 17) {
                        val historySchema = realm.schema.create("WebViewHistoryR")
                        historySchema?.addField("uid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        historySchema?.addField("url", String::class.java, FieldAttribute.REQUIRED)
                        historySchema?.addField("date", Date::class.java, FieldAttribute.REQUIRED)
                        historySchema?.addField("title", String::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 18) {
                        // Nullable Date, so existing rooms keep null for localMtime.
                        realm.schema.get("RoomR")?.addField("localMtime", Date::class.java)
                    }
                    if (oldVersion < 19) {
                        // ContributorEventR is created first because the RoomR list field below
                        // must refer to its schema.
                        val eventSchema = realm.schema.create("ContributorEventR")
                        eventSchema?.addField("uid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        eventSchema?.addField("value", String::class.java, FieldAttribute.REQUIRED)
                        eventSchema?.addField("type", String::class.java, FieldAttribute.REQUIRED)
                        realm.schema.get("RoomR")?.let {
                            // Existing rooms get the migration time as syncTime, which the
                            // REQUIRED attribute needs in place of null.
                            it.addField("syncTime", Date::class.java, FieldAttribute.REQUIRED)?.transform { obj ->
                                obj["syncTime"] = Date()
                            }
                            // Existing rooms start with an empty contributorEvents list.
                            it.addRealmListField("contributorEvents", eventSchema)
                        }
                    }
                    if (oldVersion < 20) {
                        val contactsUidSchema = realm.schema.create("ContactUidR")
                        contactsUidSchema?.addField("uid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        val roomSchema = realm.schema.get("RoomR")
                        // Links each room to a list of ContactUidR entries, whose uid is their
                        // only field and primary key.
                        roomSchema?.addRealmListField("contactsUid", contactsUidSchema)
                    }
                    if (oldVersion < 21) {
                        // Existing sessions are marked explored, while step 22 marks existing
                        // sessions as not starred.
                        realm.schema.get("SessionR")?.addField("explored", Boolean::class.java, FieldAttribute.REQUIRED)?.transform { obj ->
                            obj["explored"] = true
                        }
                    }
                    if (oldVersion < 22) {
                        realm.schema.get("SessionR")?.addField("starred", Boolean::class.java, FieldAttribute.REQUIRED)?.transform { obj ->
                            obj["starred"] = false
                        }
                    }
                    if (oldVersion < 23) {
                        // Existing contacts get -1 as their color value.
                        realm.schema.get("ContactR")?.addField("color", Int::class.java, FieldAttribute.REQUIRED)?.transform { obj ->
                            obj["color"] = -1
                        }
                    }
                    if (oldVersion < 24) {
                        val bookmarkSchema = realm.schema.create("BookmarkR")
                        bookmarkSchema?.addField("uid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED, FieldAttribute.REQUIRED)
                        bookmarkSchema?.addField("url", String::class.java, FieldAttribute.REQUIRED)
                        bookmarkSchema?.addField("date", Date::class.java, FieldAttribute.REQUIRED)
                        bookmarkSchema?.addField("title", String::class.java, FieldAttribute.REQUIRED)
                    }
                    if (oldVersion < 25) {
                        // Existing local contacts default to false for hasWhatsapp.
                        realm.schema.get("LocalContactR")?.addField("hasWhatsapp", Boolean::class.java, FieldAttribute.REQUIRED)?.transform { obj ->
                            obj["hasWhatsapp"] = false
                        }
                    }

                }

            })
            .build()

        // After this call Realm.getDefaultInstance uses this configuration, and the open-and-close
        // that follows runs compaction and any pending migration during install rather than on the
        // first getRealm call.
        Realm.setDefaultConfiguration(config)

        // Connect to POPRealm asap
        Realm.getDefaultInstance().close();
    }

    /**
     * Closes the instance that getRealm() has cached for the calling thread; a Realm can only be
     * closed on the thread that opened it.
     */
    @Synchronized
    fun closeRealm() {
        // remove returns null when this thread has no cached instance, so nothing is closed then;
        // the next getRealm on this thread opens a fresh instance.
        mapRealm.remove(threadKey())?.close()
    }
}
