/*
 * Realm model for a pop context that links a room, topic, owner and content, with a local `uid`
 * and a separate server uid. `initPopContext` finds an existing row by the JSON `uid`, then by
 * `tracking_id`, or else creates a new one. It merges the JSON through `fromJson`, sets the topic
 * and stores the object inside a write transaction, opening one only when none is already open.
 * `initLocalPopContext` builds an unmanaged, local-only context that the caller must persist.
 * `findInDb` matches either uid column, so a server uid still finds a row created locally.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.manager.POPAuthManager
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.where
import org.json.JSONObject

open class PopContextR: RealmObject() {
    @PrimaryKey
    var uid: String? = null
    @Index
    var uidServer: String? = null

    var roomUid: String? = null
    var topicUid: String? = null
    var ownerUid: String? = null
    var contentUid: String? = null
    var orientation: String? = null

    @Index var isLocal: Boolean = false

    /**
     * Not persisted by Realm, so it is empty on every object read back from the database.
     */
    @Ignore
    var topic: TopicR? = null

    /**
     * Merges server JSON into this object. Only non-blank values overwrite fields, so a partial
     * payload leaves the other fields as they are. The JSON uid always goes to `uidServer`, and to
     * `uid` only when `uid` is still blank, so a local primary key is never replaced. `isLocal` is
     * always cleared.
     */
    fun fromJson(json: JSONObject) {
        val uidJson = json.optString("uid")
        if (uidJson.isNullOrBlank().not() && uidJson != uidServer)
        {
            if (uid.isNullOrBlank()) uid = uidJson
            uidServer = uidJson
        }

        val roomUidJson = json.optString("room_uid")
        if (roomUidJson.isNullOrBlank().not())
        {
            roomUid = roomUidJson
        }

        val topicUidJson = json.optString("topic_uid")
        if (topicUidJson.isNullOrBlank().not())
        {
            topicUid = topicUidJson
        }

        val ownerUidJson = json.optString("owner_uid")
        if (ownerUidJson.isNullOrBlank().not())
        {
            ownerUid = ownerUidJson
        }

        val contentUidJson = json.optString("content_uid")
        if (contentUidJson.isNullOrBlank().not())
        {
            contentUid = contentUidJson
        }

        val orientationJson = json.optString("orientation")
        if (orientationJson.isNullOrBlank().not())
        {
            orientation = orientationJson
        }

        isLocal = false
    }

    companion object {
        fun initPopContext(json: JSONObject, topicUid: String, realm : Realm): PopContextR? {
            //search for existing uid
            var result: PopContextR? =null
            val uidJson = json.optString("uid")
            if (uidJson.isNullOrBlank().not())
                result = findInDb(uidJson, realm)

            //search by tracking_id
            val trackingIdJson = json.optString("tracking_id")
            // The tracking_id lookup runs only when the uid lookup found nothing or the JSON has
            // no uid.
            if (result == null)
            {
                if (trackingIdJson.isBlank().not())
                    result = findInDb(trackingIdJson,realm)
            }

            if (result == null)
            {
                result = PopContextR()
            }

            //stores
            if (realm.isInTransaction.not())
            {
                // Without an open transaction, one is opened to apply and store the JSON.
                realm.executeTransaction{
                    val previousContext = result!!
                    previousContext.fromJson(json)
                    previousContext.topicUid = topicUid
                    previousContext.isLocal = false
                    // An unmanaged object is inserted with copyToRealm, while an existing managed
                    // row is changed in place within the same transaction.
                    if (previousContext.isManaged().not())
                        it.copyToRealm(previousContext)
                }
            }
            else {
                result!!.fromJson(json)
                result.topicUid = topicUid
                result.isLocal = false
                if (result.isManaged().not())
                    realm.copyToRealm(result)
            }
            return result
        }

        /**
         * Builds an unmanaged context with a fresh uid and the signed-in user as owner; nothing is
         * written to Realm here.
         */
        fun initLocalPopContext(contentUid: String, context:Context): PopContextR {

            val result =  PopContextR().also {
                it.uid = Utils.createUid()
                it.ownerUid = POPAuthManager.getInstance(context).uid
                it.contentUid = contentUid
                it.isLocal = true
                it.orientation = "portrait"
            }
            return result
        }

        /**
         * Returns the first row whose `uid` or `uidServer` equals the given value, or null when
         * neither matches.
         */
        fun findInDb(uid: String, realm: Realm): PopContextR? {
            val query = realm.where<PopContextR>()
            query?.equalTo("uid", uid)
            query?.or()
            query?.equalTo("uidServer", uid)
            return query?.findFirst()
        }
    }
}
