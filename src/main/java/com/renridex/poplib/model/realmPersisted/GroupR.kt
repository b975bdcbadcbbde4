package com.renridex.poplib.model.realmPersisted

import android.content.Context
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.Utils
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject

/**
 * Representation in the database of a contribution to a reunion (Session)
 */
open class GroupR(): RealmObject() {

    @PrimaryKey
    var uid: String = ""
    val MAX_UID_LENGTH = 20

    /**
     * uid of the image representing a group of contributions
     */
    var thumb_uid: String? = null

    /**
     * Point of view associated to a contribution
     */
    var pov: PovR? = null

    /**
     * Mode of playing points of view
     */
    var play_mode: String? = null

    @LinkingObjects("groups")
    val session: RealmResults<SessionR>? = null

    private fun updateDownloadItem(vstId: String, context: Context, repository: Realm) {
        // A key with no stored download item is ignored. An existing item is un-marked as deleted
        // before its content download is requested.
        val item = DownloadR.findInDb(vstId, repository)
        item?.markNotDeleted(repository)
        item?.downloadContent(context)
    }

    fun fromJson(json: JSONObject, realm: Realm, context: Context) {
        // An existing uid is kept, so re-reading JSON never changes the primary key. It must be
        // set before the enrichments below, which copy it as their group uid.
        if (uid.isNullOrBlank()) {
            uid = Utils.createUid()
        }
        var str = json.optString("thumb_uid")
        if (!str.isNullOrBlank()) {
            thumb_uid = str
            var msg = "group thumbUid 2=" + thumb_uid
        }

        str = json.optString("pov_uid")
        if (!str.isNullOrBlank()) {
            pov = PovR.findInDb(str, realm)
            if (realm.isInTransaction) {
                // A web point of view skips the image check below
                run povDownloads@{
                    pov?.let {
                        if (it.type == PovR.Web) {
                            val page_key = pov?.page_uid
                            val hr_media_key = pov?.vst_uid
                            page_key?.let {
                                updateDownloadItem(page_key, context, realm)
                            }
                            hr_media_key?.let {
                                updateDownloadItem(hr_media_key, context, realm)
                            }
                            return@povDownloads
                        }
                    }
                    pov?.let {
                        if (it.type == PovR.Image) {
                            // For an image point of view, the media key comes from the PopContextR
                            // found through the pov's context uid, not from the pov itself.
                            val contextUid = pov?.context?.uid
                            contextUid?.let {
                                val popCtx = PopContextR.findInDb(it, realm)
                                val mediaKey = popCtx?.contentUid
                                mediaKey?.let {
                                    updateDownloadItem(mediaKey, context, realm)
                                }
                            }
                        }
                    }
                }
            }
        }
        val enr_list = RealmList<EnrichmentR>()

        str = json.optString(EnrichmentR.Draw)
        if (!str.isNullOrBlank()) {
            // Draw arrives as a single uid string, while text, video and emoji arrive as arrays.
            // Null results are skipped in every case.
            EnrichmentR.initEnrichmentDrawFromUid(str, realm)?.apply {
                this.groupUid = this@GroupR.uid
            }?.also {
                enr_list.add(it)
            }
        }
        var arr:JSONArray? = json.optJSONArray(EnrichmentR.Text)
        if (arr != null && arr.length() > 0 ) {
            val len = arr.length()
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // on unchanged.
            for (indx in 0..(len-1)) {
                EnrichmentR.initForType(EnrichmentR.Text, uid, arr.optJSONObject(indx), realm)?.also {
                    enr_list.add(it)
                }
            }
        }
        arr = json.optJSONArray(EnrichmentR.Video)
        if (arr != null && arr.length() > 0 ) {
            val len = arr.length()
            for (indx in 0..(len-1)) {
                EnrichmentR.initForType(EnrichmentR.Video, uid, arr.optJSONObject(indx), realm)?.also {
                    enr_list.add(it)
                }
            }
        }
        arr = json.optJSONArray(EnrichmentR.Emoji)
        if (arr != null && arr.length() > 0 ) {
            val len = arr.length()
            for (indx in 0..(len-1)) {
                EnrichmentR.initForType(EnrichmentR.Emoji, uid, arr.optJSONObject(indx), realm)?.also {
                    enr_list.add(it)
                }
            }
        }
        // This replaces the list rather than appending to it, so enrichments missing from this
        // JSON are dropped from the group.
        enrichments = enr_list
    }

    /**
     * Contains the contents media of each group
     */
    var enrichments = RealmList<EnrichmentR>()

    /**
     *  Check the Thumb image for this group
     *  If not yet Acknowledged, return it for upload
     */

    fun getContentsToUpload(realm: Realm) : ContentR? {
        if (thumb_uid.isNullOrBlank() ) {
            return null
        }
        val thumb = ContentR.findInDbWithUid(thumb_uid!!, realm)
        // An unknown thumb or an acknowledged one also returns null, so only pending uploads come
        // back.
        if (thumb != null && !thumb.isAcknowledged) {
            return thumb
        }
        return null
    }

    fun getPublicId(): String? {
        if (thumb_uid != null) {
            val repository = realm
            // The lookup also matches the server uid, because updateContentsUid may already have
            // swapped thumb_uid for it.
            val thumb = ContentR.findInDbWithUidOrServerUid(thumb_uid!!, repository)
            thumb?.publicId
            return thumb?.publicId
        }
        return null
    }

    val isImageReady: Boolean get() {
        return (ImageLoader.isImageForKeyAvailable(thumb_uid))
    }

    /**
     * After upload of the image file, server gives us a new Uid, so thumb_uid must be updated
     */
    fun updateContentsUid(realm: Realm) {

        if (thumb_uid == null) {
            return
        }
        val thumb = ContentR.findInDbWithUid(thumb_uid!!, realm)
        var msg = "group thumbUid 3 original=" + thumb_uid + " New=" + thumb?.uidServer
        // Until the server has given a uid, the local thumb_uid is kept, but the group is still
        // written below.
        if (thumb != null && thumb.uidServer != null) {
            thumb_uid = thumb?.uidServer
        }
        realm.executeTransaction({ realmWrite -> realmWrite?.copyToRealmOrUpdate(this) })
    }

    companion object {

        fun findInDbWithThumbUid(thumb_uid: String, realm: Realm): GroupR? {
            val query = realm.where(GroupR::class.java)
            query?.equalTo("thumb_uid", thumb_uid)
            return query?.findFirst()
        }

        /**
         * Creates the object for an image group, initialized from the JSON
         *
         * @param json init values for the object
         * @param realm DB repository
         * @return an initialized element
         */
        fun initEntity(json: JSONObject, realm: Realm, context: Context): GroupR {
            val entity = GroupR()
            // A new GroupR has a blank uid, so fromJson always assigns a fresh one here.
            entity.fromJson(json, realm, context)

            // Only this branch returns the managed copy. The other branch returns the unmanaged
            // entity that was passed in.
            if (realm.isInTransaction) {
                return realm.copyToRealmOrUpdate(entity)
            } else {
                realm.executeTransaction{ realmWrite ->
                    if (realmWrite != null) {
                        realmWrite.copyToRealmOrUpdate(entity)
                    }
                }
            }
            return entity
        }

        /**
         * Creates the object for an thumb image group, initialized from the ThumbUid
         *
         * @param thumbUid uid of the thumb image for the group
         * @param session reference to the parent Session
         * @return an initialised object
         */
        fun initLocalGroup(session: SessionR, thumbUid: String?): GroupR? {

            val group = GroupR()
            group.uid = Utils.createUid()
            group.thumb_uid = thumbUid
            // Nothing here writes the group to the database; it is only added to session.groups.
            session.groups.add(group)
            return group
        }

    }
}
