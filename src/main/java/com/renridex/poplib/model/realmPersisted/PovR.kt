/*
 * Stores one Realm-persisted point of view of one of two kinds. A "Web" record holds a URL, scroll
 * offsets, a free JSON payload and the uids of a thumbnail content and a page content. An "Image"
 * record holds px, py, scale and a PopContextR. Server JSON comes in through initPov, which reuses
 * a stored record found by uid or tracking_id, or else creates one, then fills it with fromJson
 * and persists it. On the way out, getJson and getContextJson build request bodies,
 * getContentsToUpload gathers contents the server has not acknowledged, and updateContentsUid
 * swaps local content uids for server ones. initPovImageLocal and initPovWebLocal build unmanaged
 * records with a fresh local uid.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import android.graphics.Bitmap
import com.renridex.poplib.helpers.DateUtils
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.model.ContentPayloadObject
import com.renridex.poplib.model.NewPov
import com.google.gson.Gson
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

open class PovR(): RealmObject() {
    //region poplib

    open fun fromJson(json: JSONObject, type: String, realm: Realm, context: Context) {
        // Each key that is missing or blank leaves its field as it was, so a partial update keeps
        // earlier values.
        var str: String? = json.optString("api_version")
        if (!str.isNullOrBlank()) {
            this.api_version = str
        }

        // A new server uid also becomes the local uid when none is set yet
        val uid = json.optString("uid")
        if (!uid.isNullOrBlank()) {
            // The local uid, which is the primary key, is set only if it is still blank. For
            // example, a record with local uid "a" that receives server uid "b" keeps uid "a" and
            // gets uidServer "b".
            if (uid != this.uidServer) {
                val currentUid = this.uid
                if (currentUid.isNullOrBlank()) {
                    this.uid = uid
                }
                this.uidServer = uid
            }
        }

        str = json.optString("topic_uid")
        if (!str.isNullOrBlank()) {
            // The topic is replaced by whatever TopicR.findInDb returns for the given topic_uid.
            this.topic = TopicR.findInDb(str, realm)
        }

        str = json.optString("owner_uid")
        if (!str.isNullOrBlank()) {
            this.owner_uid = str
        }
        // A missing or false is_owner gives 0. Both is_owner and is_ownerInt are set here.
        is_owner = json.optBoolean("is_owner")
        is_ownerInt = if (is_owner) 1 else 0
        str = json.optString("ctime")
        if (!str.isNullOrBlank()) {
            val ctime = DateUtils.convertToDate(str)
            // A string that convertToDate cannot parse leaves ctime unchanged. A parsed date is
            // stored as a java.sql.Date built from its milliseconds.
            if (ctime != null) {
                this.ctime = java.sql.Date(ctime.time)
            }
        }

        // The type argument decides which fields are read, not this.type.
        if (type == Web) {
            str = json.optString("url")
            if (!str.isNullOrBlank()) {
                this.url = str
            }

            // optDouble gives NaN for a missing key, so the scroll offsets can hold NaN. getJson
            // writes NaN as 0.0.
            this.scroll_x = json.optDouble("scroll_x")
            val dscrollY = json.optDouble("scroll_y")
            if (str != null) {
                this.scroll_y = dscrollY
            }

            // The payload is kept as text and is parsed again later by getJson and
            // getExternalContent.
            str = json.optString("free_payload")
            if (str != null) {
                this.payload = str
            }

            str = json.optString("vst_uid")
            if (!str.isNullOrBlank()) {
                this.vst_uid = str
            }

            str = json.optString("page_uid")
            if (!str.isNullOrBlank()) {
                this.page_uid = str
            }
        } else if (type == Image) {
            // A missing px, py or scale becomes NaN here. The context is looked up even when
            // context_uid is blank.
            this.px = json.optDouble("px")
            this.py = json.optDouble("py")
            this.scale = json.optDouble("scale")
            val contextUid = json.optString("context_uid")
            this.context = PopContextR.findInDb(contextUid, realm)
        }
    }
    /**
     * Builds the request body for this.type and returns null for any other type. A null or NaN
     * coordinate is sent as 0.0, so a scroll_y of NaN goes out as 0.0.
     */
    @Throws(JSONException::class)
    fun getJson(): JSONObject? {
        val type: String? = this.type

        if (type == Web) {
            val json = JSONObject()
            json.put("scroll_x", scroll_x?.takeIf { !it.isNaN() } ?: 0.toDouble())
            json.put("scroll_y", scroll_y?.takeIf { !it.isNaN() } ?: 0.toDouble())
            json.put("url", url)
            json.put("vst_uid", vst_uid)
            json.put("page_uid", page_uid)
            // The payload is nested as a JSON object. If its text is not a valid JSON object, the
            // exception is caught and only free_payload is left out; the other keys are still
            // returned.
            try {
                val currentPayload = this.payload
                if (currentPayload != null) {
                    json.put("free_payload", JSONObject(currentPayload))
                }
            } catch (e: JSONException) {
            }

            return json
        }
        else if (type == Image) {
            val json =   JSONObject()
            json.put("px", this.px?.takeIf { !it.isNaN() } ?: 0.toDouble())
            json.put("py", this.py?.takeIf { !it.isNaN() } ?: 0.toDouble())
            json.put("scale", this.scale?.takeIf { !it.isNaN() } ?: 0.toDouble())
            return json
        }

        return null
    }
    /**
     * Returns null when there is no URL; otherwise the domain comes from Utils.getDomain.
     */
    fun getDomain(): String? {
        val url = this.url
        return if (url != null) Utils.getDomain(url) else null
    }
    /**
     * Parses the stored payload text with a new Gson instance each time.
     */
    fun getExternalContent(): ContentPayloadObject? {
        if (payload == null) {
            return null
        }
        return Gson().fromJson<ContentPayloadObject>(payload, ContentPayloadObject::class.java)
    }
    /**
     * Looks for page_uid first as a ContentR, matched by local or server uid, and reads its web
     * page file. Only when there is no such row does it fall back to a DownloadR, and only if that
     * download reports itself available. Returns an empty string, never null, when nothing is
     * found.
     */
    open fun getHtmlData(context: Context, realm: Realm): String {
        var data: String? = ""
        val pageUid = page_uid
        if (pageUid != null) {
            val content = ContentR.findInDbWithUidOrServerUid(pageUid, realm)
            if (content != null) {
                val path = content.getWebPagePath(context)
                if (path != null) {
                    data = FileUtils.getInstance(context).getFileContents(path)
                }
            }
            else {
                val download = DownloadR.findInDb(pageUid, realm)
                if (download != null && download.isAvailable(context)) {
                    data = FileUtils.getInstance(context).getFileContents(download.getPagePath(context))
                }
            }
        }
        return data?:""
    }

    /**
     * Gathers the ContentR rows this record points to that are not yet acknowledged. For Web that
     * is the thumbnail first, then the page. For Image it is the context's content. Rows are
     * matched by local uid only. The result is an empty list when nothing is pending, and null for
     * any other type.
     */
    open fun getContentsToUpload(realm: Realm): ArrayList<ContentR>? {
        val type: String? = this.type

        if (type== Web) {
            var arr = ArrayList<ContentR>();
            val vstUid = vst_uid;
            if (vstUid!=null) {
                val content = ContentR.findInDbWithUid(vstUid, realm);
                if (content!=null) {
                    if (!content.isAcknowledged) {
                        arr.add(content);
                    }
                }
            }

            val pageUid = page_uid;
            if (pageUid!=null) {
                val content = ContentR.findInDbWithUid(pageUid, realm);
                if (content!=null) {
                    if (!content.isAcknowledged) {
                        arr.add(content);
                    }
                }
            }

            return arr;
        }else if (type== Image) {
            var arr = ArrayList<ContentR>(1);
            if (context != null) {
                val contentUid = context?.contentUid;
                if (contentUid!=null) {
                    val content = ContentR.findInDbWithUid(contentUid, realm);
                    if (content!=null) {
                        if (!content.isAcknowledged) {
                            arr.add(content);
                        }
                    }
                }
            }
            return arr;
        }

        return null;
    }

    /**
     * Only Image records get a body. A local context sends content_uid and orientation, while a
     * context already on the server sends only its context_uid. With no context the object is
     * empty.
     */
    @Throws(JSONException::class)
    open fun getContextJson(realm: Realm): JSONObject? {
        val type: String? = this.type

        if (type == Image) {
            val json = JSONObject()

            if (context != null) {
                if (context!!.isLocal) {
                    val mycontent = ContentR.findInDbWithServerUid(context!!.contentUid?:"", realm)
                    json.put("content_uid", mycontent?.uidServer?:"")
                    val orientation = context?.orientation?:""
                    json.put("orientation", orientation)
                } else {
                    json.put("context_uid", context?.uidServer)
                }
            }

            return json
        }

        return null
    }
    fun initIsOwner() {
        if (this.is_owner!=null) {
            is_ownerInt = if (this.is_owner) 1 else 0
        }
    }

    /**
     * Returns null here; it is open so an override can supply a time.
     */
    open fun getTime(): Long? {
        return null
    }

    /**
     * Checks the ImageLoader cache under vst_uid for Web, or under the context's contentUid for
     * Image. The result is false for any other type or when there is no context.
     */
    fun isImageReady(): kotlin.Boolean {
        val type: String? = this.type

        if (type == Web) {
            return ImageLoader.isImageForKeyAvailable(vst_uid)
        }
        else if (type == Image) {
            val context = this.context
            if (context!=null) {
                return ImageLoader.isImageForKeyAvailable(context.contentUid)
            } else {
                return false
            }
        }
        else {
            return false
        }
    }

    open fun getImage(): Bitmap? {
        return null
    }

    /**
     * Replaces each local content uid with the uidServer of the ContentR found under it, then
     * saves the whole object. executeTransaction begins a new transaction, so the caller must not
     * already be in one.
     */
    fun updateContentsUid(realm: Realm) {
        val type: String? = this.type

        if (type == Web) {
            val vstUid = vst_uid;
            if (vstUid!=null) {
                val content = ContentR.findInDbWithUid(vstUid, realm);
                if (content != null) {
                    vst_uid = content.uidServer;
                }
            }

            val pageUid = page_uid;
            if (pageUid!=null) {
                val content = ContentR.findInDbWithUid(pageUid, realm);
                if (content != null) {
                    page_uid = content.uidServer;
                }
            }

        }
        else if (type == Image && context != null) {
            val contextUid = context?.contentUid
            if (contextUid != null) {
                val content = ContentR.findInDbWithUid(contextUid, realm)
                if (content != null) {
                    context!!.contentUid = content.uidServer
                }
            }
        }

        realm.executeTransaction { db:Realm? ->
            db?.copyToRealmOrUpdate(this);
        }
    }

    //endregion
    //region companion object

    companion object {
        //region constants
        val Image = "Image"
        /**
         * These type tags are compared with == against the type field throughout the class.
         */
        val Web = "Web"
        //endregion
        //region persistance
        fun findInDb(uid: String, realm: Realm): PovR? {
            // One uid is matched against both the local uid and the server uid, so callers may
            // pass either. The first match is returned.
            val query = realm.where(PovR::class.java)

            query.equalTo("uid", uid)
            query.or()
            query.equalTo("uidServer", uid)
            return query.findFirst()
        }

        fun truncateAll() {

        }
        //endregion

        fun initPov(type: String, json: JSONObject, topic: TopicR?, realm: Realm, context: Context): PovR? {
            // The lookup tries uid first, then tracking_id, which also matches a stored uid or
            // uidServer.
            var uid = json.optString("uid")
            var trackingId = json.optString("tracking_id")
            var pov: PovR? = null

            if (!uid.isNullOrBlank()) {
                pov = findInDb(uid, realm)
            }

            if (pov == null) {
                if (!trackingId.isNullOrBlank()) {
                    pov = findInDb(trackingId, realm)
                }
            }

            // Only a new record gets the type argument. A record that already exists keeps its
            // stored type, although fromJson still reads the fields for the argument.
            if (pov == null) {
                pov = PovR()
                pov!!.type = type
            }

            // Outside a transaction, fromJson runs in a transaction of its own before the object
            // is returned.
            if (!realm.isInTransaction) {
                // Outside a transaction, the update runs in a transaction of its own; inside one,
                // it runs directly in the caller's transaction.
                val target = pov!!
                realm.executeTransaction {
                    target.fromJson(json, type, it, context)
                    // A record that is already managed was written in place by fromJson, so only a
                    // new record is copied in.
                    if (!target.isManaged) {
                        it.copyToRealmOrUpdate(target)
                    }
                }
            }
            else {
                pov?.fromJson(json, type, realm, context)
                if (!(pov!!.isManaged)) {
                    realm.copyToRealmOrUpdate(pov)
                }
            }

            return pov
        }

        /**
         * Builds an unmanaged Image record with a new local uid and zero coordinates. A local
         * context is created only when a content uid is given. Nothing is saved here.
         */
        fun initPovImageLocal(imageContentUid: String?, context: Context): PovR {
            val pov = PovR();

            pov.type = Image;
            pov.uid = Utils.createUid();

            pov.px = 0.0;
            pov.py = 0.0;
            pov.scale = 0.0;

            if (imageContentUid!=null) {
                pov.context = PopContextR.initLocalPopContext(imageContentUid, context);
            }

            return pov;
        }

        /**
         * Same as the overload above, but it attaches the given context instead of building one.
         */
        fun initPovImageLocal(imageContext: PopContextR): PovR {
            val pov = PovR();

            pov.type = Image;
            pov.uid = Utils.createUid();

            pov.px = 0.0;
            pov.py = 0.0;
            pov.scale = 0.0;

            pov.context = imageContext;

            return pov;
        }

        /**
         * The topic is the first topic of the group's first session, or null. The group's pov is
         * pointed at the new record too. Nothing is saved here.
         */
        fun initPovWebLocal(group: GroupR, newPov: NewPov, pageContentUid: String?, thumbContentUid: String?): PovR? {
            val pov = PovR();

            pov.type = Web;
            pov.uid = Utils.createUid();

            pov.url = newPov.url;
            pov.scroll_x = newPov.positionX;
            pov.scroll_y = newPov.positionY;
            pov.payload = newPov.payload;
            pov.topic = group.session?.getOrNull(0)?.topic?.getOrNull(0);
            pov.vst_uid = thumbContentUid;
            pov.page_uid = pageContentUid;

            group.pov = pov;

            return pov;
        }
    }
    //endregion

    var type: String = "dummy"
    /**
     * uid is the local key and uidServer the server's id; findInDb searches both.
     */
    @PrimaryKey
    var uid: String? = null
    var uidServer: String? = null
    var topic: TopicR?=null
    var is_owner:Boolean = false
    var owner_uid: String? = null
    var ctime: Date? = null
    var context: PopContextR? = null
    var url: String? = null
    var scroll_x: Double? = null
    var scroll_y: Double? = null
    var px: Double? = null
    var py: Double? = null
    var scale: Double? = null
    var api_version: String? = null
    /**
     * This field is not stored in Realm; fromJson and initIsOwner fill it from is_owner.
     */
    @Ignore
    var is_ownerInt: Int? = null
    /**
     * vst_uid holds the thumbnail content uid and page_uid the page content uid; both start local
     * and become server uids through updateContentsUid.
     */
    var vst_uid: String? = null
    var page_uid: String? = null
    var payload: String? = null
}
