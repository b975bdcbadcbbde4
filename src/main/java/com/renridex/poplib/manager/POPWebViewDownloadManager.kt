/*
 * Queues web view downloads with the system DownloadManager, keeps one WebViewFileR record per
 * download in Realm, and polls each running download to copy its size, progress, file name and
 * final status into that record. Enqueuing sets status 1 and starts a coroutine on the IO
 * dispatcher that opens its own Realm and polls until the download succeeds (3), fails (4),
 * disappears or is aborted. Cancel, delete and retry add the record's uid to a shared list, and
 * any running poll for that uid stops at its next check. A second list keeps two polls from
 * running for the same uid. openAction picks an action from the status, and updateCurrentDownloads
 * starts polls for records still at status 1.
 */
package com.renridex.poplib.manager

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast

import androidx.core.content.FileProvider

import com.renridex.pop.R
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.WebViewFileR

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.io.File

import kotlin.io.use

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class POPWebViewDownloadManager private constructor(val context: Context) {

    companion object : SingletonHolder<POPWebViewDownloadManager, Context>(
        ::POPWebViewDownloadManager
    )

    private val TAG: String = "POPWebViewDownloadManager"
    /**
     * Uids being polled: checkFileStatus adds the uid on entry, removes it on exit, and returns at
     * once if the uid is already here.
     */
    private val currentRequests = ArrayList<String>()
    private val dManager: DownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Uids whose download was cancelled, deleted or retried; the polling loop checks this on every
     * pass. Nothing here removes entries, so a uid added once is never polled again.
     */
    private val deletedRequestsUids = ArrayList<String>()

    /**
     * Deletes the first record with this uid inside a transaction; if there is no such record,
     * nothing happens.
     */
    private fun deleteFile(realm: Realm, uid: String) {

        val deletableFile: WebViewFileR? =
            realm.where(WebViewFileR::class.java).equalTo("uid", uid).findFirst()

        deletableFile?.let {
            it.isValid
            realm.executeTransaction { // transaction is automatically committed.
                deletableFile.deleteFromRealm()
            }

        }

    }

    /**
     * Loads the record from the given Realm, so a coroutine gets an object bound to its own Realm
     * and thread instead of one from another thread.
     */
    internal fun getFileCopy(realm: Realm, uid: String): WebViewFileR? {

        return realm.where(WebViewFileR::class.java).equalTo("uid", uid).findFirst()

    }

    /**
     * Sends the page's cookies for baseUrl and the record's user agent, so the server sees the
     * same session as the web view. The file is saved in the public Downloads folder.
     */
    fun addWebViewRequestToDownloadQueue(file: WebViewFileR) {
        Realm.getDefaultInstance().use { newR ->
            try {
                val request = DownloadManager.Request(Uri.parse(file.baseUrl))
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(file.baseUrl))
                request.addRequestHeader("User-Agent", file.userAgent)
                request.allowScanningByMediaScanner() //if you want to be available from media players

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

                val filename = URLUtil.guessFileName(file.baseUrl, file.contentDescription, file.mimeType)

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)

                request.setVisibleInDownloadsUi(true)
                request.setTitle(filename)

                val reqId: Long = dManager.enqueue(request)

                // These values are stored only after enqueue has returned a request id, and that
                // id is what the poll queries.
                file.fileName = filename
                file.requestId = reqId
                file.updateStatus(newR, 1)

                // Only the uid string goes to the coroutine; the record is loaded again there by
                // uid, and the poll is skipped if the record was deleted in the meantime.
                val uid = file.getUid()
                GlobalScope.launch(Dispatchers.IO) {
                    Realm.getDefaultInstance().use { newR ->
                        val currentFile = getFileCopy(newR, uid)

                        currentFile?.let {
                            checkFileStatus(newR, currentFile, uid)
                        }
                    }
                }

            } catch (e: Exception) {

            }
        }

    }

    /**
     * Runs only for a valid record with a non-zero request id. The uid is read and added to the
     * deleted list before the record is deleted, because a deleted Realm object can no longer be
     * read.
     */
    fun cancelDownload(downloadingFile: WebViewFileR) {

        if (downloadingFile.isValid && downloadingFile.requestId != 0L) {

            dManager.remove(downloadingFile.requestId)
            val uid = downloadingFile.getUid()
            deletedRequestsUids.add(uid)
            Realm.getDefaultInstance().use { tempR ->
                deleteFile(tempR, uid)
            }
        }
    }


    /**
     * Declared suspend but never suspends, so it blocks its thread until the loop ends.
     * currentFile must belong to the given realm, because status and progress are written through
     * it.
     */
    suspend fun checkFileStatus(realm: Realm, currentFile: WebViewFileR, uid: String) {

        if (currentRequests.contains(uid)) {
            return
        }

        currentRequests.add(uid)

        var hasFilename = false
        var run = true
        val r = currentFile

        // polls the download manager once per second until the download ends or is removed
        while (run && !deletedRequestsUids.contains(uid)) {

            val query = DownloadManager.Query()
            query.setFilterById(r.requestId)
            val cursor = dManager.query(query)
            if (cursor.moveToFirst()) {
                // Both byte counts are read as Int.
                val downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                //if totalSizeBytes is zero, then Download was aborted.
                if (totalBytes == 0) {
                    // cancelDownload also adds the uid to the deleted list, so the loop condition
                    // is false as well.
                    cancelDownload(r)
                    run = false
                } else {
                    //download is still running
                    r.updateLength(totalBytes)
                    // Multiplying by 100 as Long before dividing gives a whole percent; for
                    // example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                    val progress: Long = (downloadedBytes * 100L) / totalBytes
                    r.updateProgress(realm, progress)
                    if (!hasFilename) {
                        // The local URI is read until the first non-null value; after that the
                        // stored name is not changed.
                        val localFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        localFileName?.let {
                            // Keeps only the part after "Download/", decoded. For example,
                            // ".../Download/my%20file%231.pdf" becomes "my file#1.pdf".
                            r.updateFileName(realm, Uri.decode(it.substringAfter("Download/")))
                            hasFilename = true
                        }

                    }
                    val status: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        //Download complete
                        r.updateStatus(realm, 3)
                        run = false
                    }

                    // Checked separately from the success case, so each pass tests both terminal
                    // statuses.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        //Download Failed
                        r.updateStatus(realm, 4)
                        run = false
                    }
                }
            } else {
                // The download is gone from the system's list, as when the user removed it there:
                // it ends as an aborted one does.
                cancelDownload(r)
                run = false
            }
            cursor.close()
            // Polls once per second, including after the loop decides to stop. The thread sleeps
            // rather than suspends, so the loop stays on the thread that its Realm and record
            // belong to.
            Thread.sleep(1000)

        }

        // Lets a later call, such as one from updateCurrentDownloads, poll this uid again.
        currentRequests.remove(uid)
    }

    /**
     * Removes the local file by its stored name and then the record, and marks the uid so any
     * running poll stops. The DownloadManager entry is not removed here.
     */
    fun deleteDownload(downloadingFile: WebViewFileR) {

        if (!downloadingFile.isValid) return

        val file = getFile(downloadingFile.fileName)
        if (file.exists()) {
            file.delete()
        }
        val uid = downloadingFile.getUid()
        deletedRequestsUids.add(uid)
        Realm.getDefaultInstance().use { tempR ->

            deleteFile(tempR, uid)

        }

    }

    /**
     * Returns every record, newest date first.
     */
    fun geAllDownloads(realm: Realm): RealmResults<WebViewFileR> {
        return realm
            .where(WebViewFileR::class.java)
            .sort("date", Sort.DESCENDING)
            .findAll()
    }


    /**
     * Returns only records with status 1 (running), newest first.
     */
    fun getCurrentDownloads(realm: Realm): RealmResults<WebViewFileR> {
        return realm
            .where(WebViewFileR::class.java)
            .equalTo("status", 1)
            .sort("date", Sort.DESCENDING)
            .findAll()
    }

    /**
     * Only builds the path in the public Downloads folder; it does not check that the file exists.
     */
    fun getFile(filename: String): File {
        val root: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(root, filename)
        return file
    }

    /**
     * Status 1 cancels, 3 opens and 4 retries; any other status does nothing.
     */
    fun openAction(downloadingFile: WebViewFileR) {
        when (downloadingFile.status) {
            1 -> {
                cancelDownload(downloadingFile)
            }
            3 -> {
                openDownload(downloadingFile)
            }
            4 -> {
                retryDownload(downloadingFile)
            }
        }
    }

    /**
     * Does nothing if the record is invalid or the file is missing. The file is exposed as a
     * FileProvider content URI, and the read-permission flag gives the chosen app access to it.
     */
    fun openDownload(downloadingFile: WebViewFileR) {

        if (!downloadingFile.isValid) return

        val file = getFile(downloadingFile.fileName)
        if (file.exists()) {
            val uri: Uri = FileProvider.getUriForFile(context, "com.renridex.pop.fileprovider", file)

            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, downloadingFile.mimeType)

            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, context.getString(R.string.download_no_apps), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The old system download is removed and its uid marked. Then a copy is made from the
     * still-valid record and enqueued, and only after that is the old record deleted.
     */
    fun retryDownload(downloadingFile: WebViewFileR) {
        if (downloadingFile.isValid && downloadingFile.requestId != 0L) {

            val uid = downloadingFile.getUid()
            dManager.remove(downloadingFile.requestId)
            deletedRequestsUids.add(uid)
            addWebViewRequestToDownloadQueue(WebViewFileR.initFileFromFile(downloadingFile))
            Realm.getDefaultInstance().use { tempR ->

                deleteFile(tempR, uid)

            }
        }
    }

    /**
     * Works like openDownload but sends ACTION_SEND with the file as a stream and its name as the
     * text.
     */
    fun shareDownload(downloadingFile: WebViewFileR) {

        if (!downloadingFile.isValid) return

        val file = getFile(downloadingFile.fileName)
        if (file.exists()) {

            val uri: Uri = FileProvider.getUriForFile(context, "com.renridex.pop.fileprovider", file);

            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = downloadingFile.mimeType
            intent.putExtra(Intent.EXTRA_TEXT, downloadingFile.fileName)
            context.startActivity(intent)
        }
    }

    /**
     * Starts one poll coroutine for each record at status 1. Uids already being polled return at
     * once in checkFileStatus, so calling this again does not start duplicate polls.
     */
    fun updateCurrentDownloads(realm: Realm) {

        val files = geAllDownloads(realm)

        for (file in files) {
            if (file.status == 1) {

                val uid = file.getUid()
                GlobalScope.launch(Dispatchers.IO) {
                    Realm.getDefaultInstance().use { newR ->
                        val currentFile = getFileCopy(newR, uid)

                        currentFile?.let {
                            checkFileStatus(newR, currentFile, uid)
                        }
                    }
                }
            }

        }

    }

}
