/*
 * Models one overlay item on a group (a video, text, drawing or emoji) as a Realm object keyed by
 * uid, where the string type decides which fields matter. Companion factories build items in one
 * of two ways. From server JSON, initForType dispatches by type, a fromJson* reader fills the
 * fields, and the object is copied into Realm. From local editor values, the item is appended to a
 * group's enrichment list. The getJson* writers turn an item back into per-type JSON, and the
 * remaining methods resolve contentUid to files, cached images, pending uploads or server uids.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import android.graphics.Bitmap
import com.renridex.poplib.helpers.FileType
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.Utils
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

open class EnrichmentR : RealmObject() {
    companion object {
        /**
         * Type tags stored in type; initForType compares incoming type strings against these exact
         * values, so they must match what the server sends.
         */
        val Video = "videos"
        val Text = "texts"
        val Draw = "draw_uid"
        val Emoji = "emojis"
        public val MAX_UID_LENGTH = 20

        /**
         * Builds a draw item that points at an existing content uid. Inside an open transaction
         * the managed copy is returned; otherwise the copy is queued with executeTransactionAsync
         * and the unmanaged instance is returned, so edits made to it afterwards do not reach the
         * stored row.
         */
        fun initEnrichmentDrawFromUid(uid: String, realm: Realm): EnrichmentR? {
            val enrichment = EnrichmentR()
            enrichment.type = Draw
            enrichment.uid = Utils.createUid()
            enrichment.contentUid = uid
            enrichment.zindex = 0
            if (realm.isInTransaction) {
                return realm.copyToRealmOrUpdate(enrichment)
            } else {
                realm.executeTransactionAsync { it?.copyToRealmOrUpdate(enrichment) }
            }

            return enrichment
        }

        /**
         * Creates a draw item in memory and appends it to the group's list; no transaction is
         * opened here, so when the group is managed the caller must already be inside one.
         */
        fun initEnrichmentDrawLocal(group: GroupR, contentUid: String?, zIndex: Int) {
            val enrichment = EnrichmentR()
            enrichment.type = Draw
            enrichment.uid = Utils.createUid()
            group.enrichments.add(enrichment)
            enrichment.groupUid = group.uid
            enrichment.contentUid = contentUid
            enrichment.zindex = zIndex
        }

        /**
         * Fills a new emoji item from JSON via fromJsonEmoji under the given group and stores it
         * the same way initEnrichmentDrawFromUid does; the result is null only when the guard
         * below fails.
         */
        fun initEnrichmentEmoji(json: JSONObject, groupUid: String, realm: Realm): EnrichmentR? {
            var enrichment: EnrichmentR? = null

            val content_uid = json.optString("content_uid")
            json.optDouble("px")
            val color = json.optString("color")

            if (content_uid != null && color != null) {
                enrichment = EnrichmentR()
                // The uid is set before fromJsonEmoji runs, so fromJson sees a non-blank uid and,
                // when the JSON also carries one, replaces it with another fresh uid instead of
                // reusing the incoming one.
                enrichment!!.uid = Utils.createUid()
                enrichment.type = Emoji
                enrichment.groupUid = groupUid
                enrichment.fromJsonEmoji(json)
                if (realm.isInTransaction) {
                    return realm.copyToRealmOrUpdate(enrichment)
                }else {
                    realm.executeTransactionAsync { it?.copyToRealmOrUpdate(enrichment) }
                }
            }

            return enrichment
        }

        /**
         * Local emoji builder: every visual field comes from the caller and the item is tied to
         * the group both by groupUid and by list membership.
         */
        fun initEnrichmentEmojiLocal(group: GroupR, emojiId: String, px: Double, py: Double, size: Double, color: String, rot: Double, zIndex: Int) {
            val enrichment = EnrichmentR()
            enrichment.type = Emoji
            enrichment.uid = Utils.createUid()
            enrichment.groupUid = group.uid
            group.enrichments.add(enrichment)
            enrichment.emojiId = emojiId
            enrichment.px = px
            enrichment.py = py
            enrichment.size = size
            enrichment.color = color
            enrichment.rot = rot
            enrichment.zindex = zIndex
        }

        /**
         * Text counterpart of initEnrichmentEmoji; the text body is read from the "content" key by
         * fromJsonText.
         */
        fun initEnrichmentText(json: JSONObject, groupUid: String, realm: Realm): EnrichmentR? {
            var enrichment: EnrichmentR? = null

            val content = json.optString("content")
            json.optDouble("px")
            val color = json.optString("color")

            if (content != null && color != null) {
                enrichment = EnrichmentR()
                enrichment!!.uid = Utils.createUid()
                enrichment.type = Text
                enrichment.groupUid = groupUid
                enrichment.fromJsonText(json)
                if (realm.isInTransaction)
                    return realm.copyToRealmOrUpdate(enrichment)
                else
                    realm.executeTransactionAsync { it?.copyToRealmOrUpdate(enrichment) }
            }

            return enrichment
        }

        /**
         * Builds a text item from editor values; iSSpeech and iSText land in isSpeech and isText,
         * which no JSON reader or writer in this class touches, so they survive only locally.
         */
        fun initEnrichmentTextLocal(group: GroupR, px: Double, py: Double, width: Double, height: Double, color: String, text: String, style: String, size: Double, rot: Double, zIndex: Int, iSSpeech: Boolean, iSText: Boolean) {
            val enrichment = EnrichmentR()
            enrichment.type = Text
            enrichment.uid = Utils.createUid()
            enrichment.groupUid = group.uid
            group.enrichments.add(enrichment)
            enrichment.px = px
            enrichment.py = py
            enrichment.width = width
            enrichment.height = height
            enrichment.color = color
            enrichment.text = text
            enrichment.style = style
            enrichment.size = size
            enrichment.rot = rot
            enrichment.zindex = zIndex
            enrichment.isSpeech = iSSpeech
            enrichment.isText = iSText
        }

        /**
         * Unlike the text and emoji builders, this one requires a non-empty content_uid: optString
         * returns "" for a missing key, so such JSON yields null and nothing is stored.
         */
        fun initEnrichmentVideo(json: JSONObject, groupUid: String, realm: Realm): EnrichmentR? {
            var enrichment: EnrichmentR? = null
            val content_uid = json.optString("content_uid")
            if (!content_uid.isNullOrEmpty()) {
                enrichment = EnrichmentR()
                enrichment!!.uid = Utils.createUid()
                enrichment.type = Video
                enrichment.groupUid = groupUid
                enrichment.fromJsonVideo(json)
                if (realm.isInTransaction)
                    return realm.copyToRealmOrUpdate(enrichment)
                else {
                    realm.executeTransactionAsync { it?.copyToRealmOrUpdate(enrichment) }
                }
            }


            return enrichment
        }

        /**
         * Local video builder; playOrder is kept as play_order and later exported by getJsonVideo.
         */
        fun initEnrichmentVideoLocal(group: GroupR, px: Double, py: Double, color: String, contentUid: String?, zIndex: Int, playOrder: Int) {
            val enrichment = EnrichmentR()
            enrichment.type = Video
            enrichment.uid = Utils.createUid()
            enrichment.groupUid = group.uid
            group.enrichments.add(enrichment)
            enrichment.px = px
            enrichment.py = py
            enrichment.color = color
            enrichment.contentUid = contentUid
            enrichment.zindex = zIndex
            enrichment.play_order = playOrder
        }

        fun initForType(enrichmentType: String, groupUid: String, json: JSONObject, realm: Realm): EnrichmentR? {
            if (enrichmentType == Video) {
                return initEnrichmentVideo(json, groupUid, realm)
            }
            else if (enrichmentType == Text) {
                return initEnrichmentText(json, groupUid, realm)
            }
            else if (enrichmentType == Draw) {
                // Draw items are built from content_uid alone, through initEnrichmentDrawFromUid.
                val draw_content_uid = json.optString("content_uid")
                return initEnrichmentDrawFromUid(draw_content_uid, realm)
            }
            else if (enrichmentType == Emoji) {
                return initEnrichmentEmoji(json, groupUid, realm)
            }

            // Any type string other than the four tags gives null, so callers must handle unknown
            // types.
            return null
        }
    }

    /***
     * These members to persist in disk realm
     */
    var type = ""
    /**
     * copyToRealmOrUpdate uses this key to decide between inserting a new row and overwriting an
     * existing one with the same uid.
     */
    @PrimaryKey
    lateinit var uid: String
    var groupUid = ""
    var py = 0.0
    var px = 0.0
    var emojiId: String? = null
    //could be contentRs
    var contentUid: String? = null
    var height = 0.0
    var width = 0.0
    var color = "#000000"
    /**
     * Defaults to 1 here, but fromJsonVideo uses optInt, so JSON without play_order stores 0.
     */
    var play_order = 1
    var text = ""
    var style = ""
    var size = 0.0
    var rot = 0.0
    var zindex = 0
    var isSpeech = false
    var isText = false

    /**
     * True only for video items with a contentUid whose file exists at the storage path built from
     * contentUid; every other type reports false.
     */
    fun fileReady(context: Context): Boolean {
        var res = false
        if (type == Video && contentUid != null) {
            res = FileUtils.getInstance(context).isFileExists(getVideoStoragePath(context) , FileType.svideo)
        }
        return res
    }


    /**
     * Chooses the uid. A blank or absent JSON uid yields a fresh one. A JSON uid is kept only
     * while this object's uid is still blank; otherwise a fresh uid is generated so duplicate uids
     * in one payload cannot collide on the primary key. zindex falls back to 0.
     */
    fun fromJson(json: JSONObject) {
        var uid = json.optString("uid")
        if (uid == null || uid.isBlank()) {
            this.uid = Utils.createUid()
        } else {
            if (this.uid.isBlank()) {
                this.uid = uid
            } else { //Case presentation contain duplicate uid
                this.uid = Utils.createUid()
            }
        }

        this.zindex = json.optInt("zindex")
    }


    fun fromJsonDraw(json: JSONObject) {
        fromJson(json)
        val uid = json.optString("content_uid")
        if (uid!= null && !uid.isBlank()) {
            this.contentUid = uid
        }
    }

    fun fromJsonText(json: JSONObject) {
        fromJson(json)
        // optDouble returns NaN for missing keys, so an absent px or py is stored as NaN rather
        // than 0.0; the same holds for the other doubles read here.
        this.px = json.optDouble("px")
        this.py = json.optDouble("py")
        this.width = json.optDouble("width")
        this.height = json.optDouble("height")
        val color = json.optString("color")
        this.color = color
        this.text = json.optString("content")
        var st = json.optString("style")
        if (st == null)
            st = "1"
        this.style = st
        this.size = json.optDouble("size")
        this.rot = json.optDouble("rot")
    }

    fun fromJsonEmoji(json: JSONObject) {
        fromJson(json)
        this.emojiId = json.optString("id")
        this.px = json.optDouble("px")
        this.py = json.optDouble("py")
        this.size = json.optDouble("size")
        val color = json.optString("color")
        this.color = color
        this.rot = json.optDouble("rot")
    }

    fun fromJsonVideo(json: JSONObject) {
        fromJson(json)
        this.px = json.optDouble("px")
        this.py = json.optDouble("py")
        val color = json.optString("color")
        this.color = color
        this.contentUid = json.optString("content_uid")
        this.play_order = json.optInt("play_order")
    }

    /**
     * Returns the linked content only when it exists and isAcknowledged is false; a missing row
     * makes the comparison null == false, which is false, so null is returned.
     */
    open fun getContentToUpload(realm: Realm): ContentR? {
        if (contentUid == null) {
            return null
        }

        val content = ContentR.findInDbWithUid(this.contentUid!!, realm)
        if (content?.isAcknowledged == false) {
            return content
        } else {
            return null
        }
    }

    /**
     * Draw items export just their content reference and stacking order; without a contentUid
     * there is nothing to send and null is returned.
     */
    fun getJsonDraw(): JSONObject? {
        if (contentUid != null) {
            val jsonServer = JSONObject()
            jsonServer.put("content_uid", contentUid)
            jsonServer.put("zindex", zindex)
            return jsonServer
        } else {
            return null
        }
    }

    /**
     * Emoji color is written unchanged, unlike text and video, which upper-case it.
     */
    fun getJsonEmoji(): JSONObject? {
        val jsonServer = JSONObject()
        jsonServer.put("id", emojiId ?: "")
        jsonServer.put("px", px)
        jsonServer.put("py", py)
        val c = color
        jsonServer.put("color", c ?: "")
        jsonServer.put("size", size)
        jsonServer.put("rot", rot)
        jsonServer.put("zindex", zindex)
        return jsonServer
    }

    /**
     * Color is upper-cased on export, so a stored "#ff00aa" is sent as "#FF00AA"; isSpeech and
     * isText are not included.
     */
    fun getJsonText(): JSONObject {
        val jsonServer = JSONObject()
        jsonServer.put("px", px)
        jsonServer.put("py", py)
        jsonServer.put("width", width)
        jsonServer.put("height", height)
        jsonServer.put("color", color.uppercase())
        val c = text
        jsonServer.put("content", c  ?: "" )
        val s = style
        jsonServer.put("style", s ?: "0")
        jsonServer.put("size", size)
        jsonServer.put("rot", rot)
        jsonServer.put("zindex", zindex)
        return jsonServer
    }

    /**
     * Returns null without a contentUid, because the video reference is the item's essential
     * field.
     */
    fun getJsonVideo(): JSONObject? {
        return if (contentUid != null) {
            val jsonServer = JSONObject()
            jsonServer.put("px", px)
            jsonServer.put("py", py)
            val c = color.uppercase()
            jsonServer.put("color", c ?: "")
            jsonServer.put("content_uid", contentUid)
            jsonServer.put("zindex", zindex)
            jsonServer.put("play_order", play_order)
            jsonServer
        } else {
            null
        }
    }

    /**
     * The base item has no bitmap and returns null; the method is open so an override can supply
     * one.
     */
    open fun getImage(): Bitmap? {
        return null
    }

    /**
     * Precondition: contentUid must be non-null, or the !! throws; fileReady checks this before
     * calling.
     */
    fun getVideoStoragePath(context: android.content.Context): String? {
            return FileUtils.getInstance(context).getVideoFilePath(this.contentUid!!)
    }

    /**
     * Prefers the server uid of the linked content for the file name, so a video already known to
     * the server resolves to its server-named file. Non-video items, or items without contentUid,
     * return null.
     */
    fun getVideoPath(context: android.content.Context): String? {
        if (type == Video && contentUid != null) {
            var uidServer: String? = null
            // Opens its own default Realm instance and closes it before returning; uidServer is
            // read into a local first, so nothing from the closed instance is used afterwards.
            var ctRs = Realm.getDefaultInstance()!!
            var contentVideo = ContentR.findInDbWithUid(this.contentUid!!, ctRs)

            if (contentVideo != null) {
                uidServer = contentVideo.uidServer
            }

            // Fall back to the local content uid when the server uid is not known yet
            if (contentVideo == null || uidServer == null) {
                uidServer = this.contentUid
            }
            ctRs.close()
            return FileUtils.getInstance(context).getVideoFileFullPath(uidServer!!)
        }
        return null
    }

    /**
     * Only draw items can have a ready image, looked up in ImageLoader under contentUid as the
     * key.
     */
    fun isImageReady(): Boolean {
        var res = false
        if (type == Draw) {
            res = ImageLoader.isImageForKeyAvailable(contentUid)
        }
        return res
    }

    /**
     * Volatile so a write on one thread is seen by readers on another; cloneWithNewUidForGroup
     * carries the flag over to the copy.
     */
    @Volatile var ignoreTextChange = false

    /**
     * Inside a synchronous transaction, swaps contentUid for the linked content's server uid once
     * one is known and non-blank. Otherwise the local uid is kept, so calling this repeatedly is
     * harmless.
     */
    open fun updateContentsUid(realm: Realm) {
        realm.executeTransaction {
            if (contentUid != null) {
                val contentRs = ContentR.findInDbWithUid(this.contentUid!!, realm)
                var uidServer = contentRs?.uidServer

                if (uidServer != null && !uidServer.isBlank()) {
                    this.contentUid = contentRs!!.uidServer
                }
            }
        }
    }

    /**
     * Returns an unmanaged copy with a fresh uid and the given groupUid; every other field is
     * copied, so the caller must persist it or add it to a group itself.
     */
    fun cloneWithNewUidForGroup(groupUid: String) : EnrichmentR {
        val copied = EnrichmentR()
        copied.uid = Utils.createUid()
        copied.color = color
        copied.contentUid = contentUid
        copied.emojiId = emojiId
        copied.groupUid = groupUid
        copied.height = height
        copied.ignoreTextChange = ignoreTextChange
        copied.isSpeech = isSpeech
        copied.isText = isText
        copied.play_order = play_order
        copied.px = px
        copied.py = py
        copied.rot = rot
        copied.size = size
        copied.style = style
        copied.text = text
        copied.type = type
        copied.width = width
        copied.zindex = zindex
        return copied
    }
}
