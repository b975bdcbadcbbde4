/*
 * Persists one web view file record in Realm: name, mime type, source url, user agent, length,
 * status and progress. The companion builds unmanaged instances with a fresh uid and with status
 * and progress set to 0, either from raw values or by copying another record. Each update method
 * sets one field inside a transaction and writes the whole object back with insertOrUpdate, which
 * matches rows on uid.
 */
package com.renridex.poplib.model.realmPersisted

import com.renridex.poplib.helpers.Utils
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import java.util.Date

open class WebViewFileR : RealmObject() {

    @PrimaryKey
    private var uid: String = ""
    var requestId: Long = 0
    var mimeType: String = ""
    var fileName: String = ""
    var status: Int = 0
    var date: Date = Date()
    var progress: Long = 0
    var length: Long = 0
    var baseUrl: String = ""
    var contentDescription: String = ""
    var userAgent: String = ""

    companion object {

        fun findAll(realm: Realm) : RealmResults<WebViewFileR> {
            return realm.where(WebViewFileR::class.java).findAll()
        }

        fun initFile(fileName: String, type: String, baseUrl: String, contentLength: Long, contentDescription: String, userAgent: String) =
                WebViewFileR().apply {
                    // A new uid for each instance makes insertOrUpdate add a row instead of
                    // replacing an existing one.
                    setUid(Utils.createUid())
                    date = Date(System.currentTimeMillis())
                    mimeType = type
                    this.fileName = fileName
                    this.baseUrl = baseUrl
                    length = contentLength
                    this.contentDescription = contentDescription
                    this.userAgent = userAgent
                    status = 0
                    progress = 0
                }

        fun initFileFromFile(downloadingFile: WebViewFileR) =
                WebViewFileR().apply {
                    // The copy gets its own uid and reset status and progress but keeps the
                    // source's date, so the source row is left as it is.
                    setUid(Utils.createUid())
                    date = downloadingFile.date
                    mimeType = downloadingFile.mimeType
                    fileName = downloadingFile.fileName
                    baseUrl = downloadingFile.baseUrl
                    length = downloadingFile.length
                    contentDescription = downloadingFile.contentDescription
                    userAgent = downloadingFile.userAgent
                    status = 0
                    progress = 0
                }
    }


    fun updateFileName(realm: Realm, newFileName: String) {
        realm.executeTransaction {
            fileName = newFileName
            realm.insertOrUpdate(this)
        }
    }

    fun updateLength(bytesTotal: Int) {
        // Takes the Realm from the object itself instead of from a parameter, so this object must
        // already be managed.
        realm.executeTransaction {
            length = bytesTotal.toLong()
            realm.insertOrUpdate(this)
        }
    }

    fun updateProgress(realm: Realm, newProgress: Long) {
        realm.executeTransaction {
            progress = newProgress
            realm.insertOrUpdate(this)
        }
    }

    fun updateStatus(realm: Realm, newStatus: Int) {
        realm.executeTransaction {
            status = newStatus
            realm.insertOrUpdate(this)
        }
    }

    fun getUid(): String {
        return uid
    }

    fun setUid(uid: String) {
        this.uid = uid
    }

    /**
     * Once the object is deleted or its Realm closed, isValid is false and reading fields would
     * throw, so fixed text is returned.
     */
    override fun toString(): String =
        if (isValid) "WebViewFileR(uid='$uid', fileName='$fileName', progress=$progress)\n"
        else "WebViewFileR removed\n"
}
