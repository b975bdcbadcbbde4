/*
 * Stores one downloadable content item in Realm, keyed by uid, with flags for started, downloaded
 * and deleted. The companion queries find records by uid or topic and count the ones still
 * pending. initDownload fills a record from JSON and resets its flags, either inside the caller's
 * open transaction or in a separate async one. Instance methods check disk or the image cache by
 * type, pass the record to POPDownloadManager, and change flags, opening a transaction only when
 * none is open.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import com.renridex.poplib.helpers.FileType
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPDownloadManager
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

open class DownloadR : RealmObject() {
    @PrimaryKey var uid : String? = null
    var type : String? = null
    var topicUid : String?  = null
    var isDownloaded : Boolean = false
    var isStarted : Boolean? = null
    var isDeleted : Boolean? = null
    var csize : Int? = null
    /**
     * Realm fills this read-only backlink with every SessionR whose dependencyList holds this
     * record.
     */
    @LinkingObjects("dependencyList")
    val session : RealmResults<SessionR>? = null



    companion object {
        fun findInDb(downloadId: String, realm: Realm): DownloadR? {

            return realm.where(DownloadR::class.java)
                .equalTo("uid", downloadId).findFirst()


        }

        fun findInDbWithTopicId(topicUid: String, realm: Realm):  RealmResults<DownloadR> {

            return realm.where(DownloadR::class.java)
                .equalTo("topicUid", topicUid).findAll()


        }

        /**
         * equalTo(false) does not match null, so a record whose isDeleted is null is not treated
         * as pending.
         */
        fun getAllPendingDownloads(realm: Realm): List<DownloadR> {

            return realm.where(DownloadR::class.java)
                    .equalTo("isDeleted", false)
                    .and()
                    .equalTo("isDownloaded", false).findAll()


        }

        /**
         * Uses the same filter as getAllPendingDownloads but only counts the rows.
         */
        fun getPendingDownloadCount(realm: Realm): Long {

            return realm.where(DownloadR::class.java)
                    .equalTo("isDeleted", false)
                    .and()
                    .equalTo("isDownloaded", false).count()


        }

        fun getWWWPagePath(uid: String, context :Context): String {

            val folder = FileUtils.getInstance(context).appTopicStoragePath
            // No separator is added before uid: folder "/t/" and uid "a1" give "/t/a1/page.html".
            return  folder + uid + "/page.html"
        }

        fun initDownload(json: JSONObject, topicUid : String, realm: Realm): DownloadR? {
            val eucId = json.optString("uid")
            var element: DownloadR? = null
            // A blank uid skips the lookup, so a fresh unmanaged DownloadR is used.
            if (!eucId.isNullOrBlank()){
                element = findInDb(eucId, realm)
            }
            if (element == null) {
                element = DownloadR()
            }

            // In this branch the returned element is never changed; only the copy found on the
            // background Realm is updated.
            if (!realm.isInTransaction) {
                // Outside a transaction the stored record is looked up again and updated asynchronously
                realm.executeTransactionAsync { realm ->
                    val stored = findInDb(eucId, realm) ?: DownloadR()
                    stored.fromJson(json)
                    stored.topicUid = topicUid
                    stored.isDownloaded = false
                    stored.isStarted = false
                    stored.isDeleted = false
                    // copyToRealmOrUpdate matches on the uid primary key, so an existing row with
                    // that uid is overwritten.
                    if (!stored.isManaged) realm.copyToRealmOrUpdate(stored)

                }
            }else{
                element?.fromJson(json)
                element?.topicUid = topicUid
                element?.isDownloaded = false
                element?.isStarted = false
                element?.isDeleted = false
                // The managed copy is not returned; an unmanaged element stays unmanaged for the
                // caller.
                if (!element!!.isManaged)realm.copyToRealmOrUpdate(element!!)
            }


            return element
        }
    }

    fun downloadContent(context: Context){
        POPDownloadManager.getInstance(context).downloadContentFromPool(this)
    }

    /**
     * If the content already exists, the record is only marked downloaded; otherwise a new
     * download is handed to POPDownloadManager.
     */
    fun retryDownload(realm: Realm, context : Context){

            if (isAvailable(context)){
                if(isManaged){
                    realm.executeTransaction {
                        isDownloaded = true
                    }
                }else{
                    realm.executeTransaction {
                        isDownloaded = true
                        it.copyToRealmOrUpdate(this)
                    }
                }
            }else{
                downloadContent(context)
            }
    }

    /**
     * New instances start as not deleted, so the pending queries can match them.
     */
    init {
        isDeleted = false
    }

    fun isAvailable( context: Context): Boolean {
        val contId = uid ?: return false
        val contentFlag = type ?: return false


        // Image, draw and thumb are matched by name and checked in the image cache. Svideo and
        // video are matched by value and checked at the video path. Any other type is checked as a
        // www page.
        return when (contentFlag) {
            FileType.image.name, FileType.draw.name , FileType.thumb.name -> {
                ImageLoader.isImageForKeyAvailable(contId)
            }
            FileType.svideo.value , FileType.video.value -> {
                FileUtils.getInstance(context).isFileExists(FileUtils.getInstance(context).getVideoFilePath(contId),
                    FileType.video)
            }
            else -> {
                FileUtils.getInstance(context).isFileExists(contId + "/page.html", FileType.www)
            }
        }
    }

    fun markAsDeleted(realm: Realm) {
        // Inside an open transaction only the fields are set; an unmanaged instance is not copied
        // into Realm.
        if(realm.isInTransaction) {
            this.isDeleted = true
            this.isDownloaded = false
            this.isStarted = false
        }else {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm?) {
                    this@DownloadR.isDeleted = true
                    this@DownloadR.isDownloaded = false
                    this@DownloadR.isStarted = false
                    if(!this@DownloadR.isManaged && realm!=null) {
                        realm.copyToRealm(this@DownloadR)
                    }
                }
            })
        }
    }

    fun markNotDeleted(realm: Realm) {
        if (realm.isInTransaction) {
            this.isDeleted = false
        }else{
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm?) {
                    // Looks the row up again by uid, so this works from an unmanaged instance; uid
                    // must not be null. A missing row is skipped.
                    val elementToUpdate = DownloadR.findInDb(this@DownloadR.uid!!, realm!!)
                    if(elementToUpdate!=null) {
                        elementToUpdate.isDeleted = false
                    }
                }
            })
        }
    }

    /**
     * Opens no transaction, so a managed instance must be changed inside one.
     */
    fun markAsDownloaded() {
        this.isDownloaded = true
    }


    override fun equals(other : Any?):Boolean{
        if ((other != null) && (other is DownloadR)) {
            // Any two records with the same uid are equal, including two with a null uid.
            if (this.uid == (other.uid)) {
                return true
            } else {
                return super.equals(other)
            }
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        // Hashes by uid alone, matching equals for equal uids.
        return uid?.hashCode() ?: 0
    }

    fun fromJson(json:JSONObject) {
        val uuid = json.optString("uid")
        if (!uuid.isNullOrBlank()) {
            // An existing uid is never replaced by the JSON value.
            if (uid.isNullOrBlank()) uid = uuid
        }
        val t = json.optString("type")
        if (!t.isNullOrBlank()) type = t
        // optInt gives 0 when the key is absent.
        csize = json.optInt("csize")

    }

    fun getPagePath( context: Context): String {

        // A null type compares as not equal, so this returns "".
        if (type.equals(FileType.www.value)){
            var folder = FileUtils.getInstance(context).appTopicStoragePath
            return folder + uid +  "/page.html"
        }else{
            return("")
        }

    }

    fun getPageUploadPath( context: Context): String {

        if (type.equals(FileType.www.value)){
            var folder = FileUtils.getInstance(context).appTopicStoragePath
            // The same path as getPagePath with ".gzip" appended.
            return folder + uid +  "/page.html.gzip"
        }else{
            return("")
        }

    }

}
