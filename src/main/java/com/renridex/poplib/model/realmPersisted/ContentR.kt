/*
 * Persists a content record in Realm and maps it to local storage. The folder is the app topic
 * storage path plus the server uid, falling back to the local uid. The path and URL helpers build
 * on that folder and use type to pick the file name. The companion object creates records and
 * queries them by uid, server uid or topic.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import com.renridex.poplib.helpers.FileType
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.Utils
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.net.URL

@RealmClass
open class ContentR : RealmModel {

    @PrimaryKey
    var uid: String? = null
    var uidServer: String? = null
    var isUploaded: Boolean = false
    var isAcknowledged: Boolean = false
    var type: String? = null
    var csize: Long = 0
    var topicUid: String? = null
    var publicId: String? = null

    fun getFolderPath(context: Context): String? {

        // The server uid takes precedence, so once uidServer is set the folder is named after it
        // rather than the local uid.
        if (uidServer != null) {

            return FileUtils.getInstance(context).appTopicStoragePath + uidServer

        } else if (uid != null) {

            return FileUtils.getInstance(context).appTopicStoragePath + uid

        }

        // Reached only when both uids are null.
        return null
    }

    fun getFolderUrl(context: Context): URL? {

        // Null whenever getFolderPath is null; otherwise the string goes to java.net.URL
        // unchanged.
        val folderPath = getFolderPath(context)

        return if (folderPath != null) URL(folderPath) else null
    }


    fun getPath(context: Context): String? {

        val folderPath = getFolderPath(context)

        // Needs both a type and a folder. For example, a type equal to FileType.draw.value with
        // folder F gives F/image.png, and any unmatched type falls through to image.jpg.
        if (type != null && folderPath != null) {

            val type = this.type

            if (type == FileType.video.value || type == FileType.svideo.value) {
                return folderPath + "/video.mp4"
            } else if (type == FileType.www.value) {
                return folderPath + "/page.html.gzip"
            } else if (type == FileType.draw.value) {
                return folderPath + "/image.png"
            } else {
                return folderPath + "/image.jpg"
            }

        }

        return null
    }

    fun getWebPagePath(context: Context): String? {

        val folderPath = getFolderPath(context)

        if (type != null && folderPath != null) {

            val type = this.type

            // Only www content has a page path: the uncompressed page.html beside the
            // page.html.gzip that getPath returns.
            if (type == FileType.www.value) {
                return folderPath + "/page.html"
            }

        }

        return null
    }

    fun getUrl(context: Context): URL? {

        val path = getPath(context)

        return if (path != null) URL(path) else null

    }

    companion object {

        /**
         * Builds a record with a fresh uid, marked neither uploaded nor acknowledged. It stores
         * the record through copyToRealmOrUpdate on the default Realm, which use closes
         * afterwards.
         */
        fun initContent(topicUid: String, uploadType: FileType): ContentR {

            val c = ContentR()

            c.uid = Utils.createUid()
            c.topicUid = topicUid
            c.isUploaded = false
            c.isAcknowledged = false
            c.type = uploadType.value

            return Realm.getDefaultInstance().use { it.copyToRealmOrUpdate(c) }
        }

        /**
         * Searches the given realm and returns null when no record has this uid.
         */
        fun findInDbWithUid(uid: String, realm: Realm): ContentR? {

            val query = realm.where(ContentR::class.java)
            query.equalTo("uid", uid)

            return query.findFirst()
        }

        fun findInDbWithTopicId(topicUid: String, realm: Realm): RealmResults<ContentR> {

            val query = realm.where(ContentR::class.java)
            query.equalTo("topicUid", topicUid)

            return query.findAll()
        }

        /**
         * Finds the content whose local uid or server uid equals the given uid.
         */
        fun findInDbWithUidOrServerUid(uid: String, realm: Realm): ContentR? {

            // Matching either field lets one lookup serve whichever uid the caller holds;
            // findFirst returns a single record even if several match.
            val query = realm.where(ContentR::class.java)
            query.equalTo("uid", uid)
            query.or()
            query.equalTo("uidServer", uid)

            return query.findFirst()
        }

        fun findInDbWithServerUid(serverUid: String, realm: Realm): ContentR? {

            val query = realm.where(ContentR::class.java)
            query.equalTo("uidServer", serverUid)

            return query.findFirst()
        }

    }
}
