/*
 * Runs web downloads through POPWebViewDownloadManager against Robolectric's DownloadManager, with
 * the AsOnADevice shadow changing a few of its answers. A download handed over as a WebView
 * request is queued, stored as a WebViewFileR and then polled. The test moves bytes and status on
 * the shadow request and waits for the stored progress and status to follow. The first test covers
 * a failure and a retry that enqueues a new system request. The second covers the file name read
 * back from the system and removal from the system's list.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.app.DownloadManager
import android.database.Cursor
import android.database.CursorWrapper
import android.net.Uri
import com.renridex.poplib.model.realmPersisted.WebViewFileR
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [POPWebViewDownloadManagerTest.AsOnADevice::class])
class POPWebViewDownloadManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * As on a device: download ids start at 1, a download's size reads -1 until the server has
     * answered, the size columns read as Int too (Robolectric's cursor gives only the status), and
     * the local URI is the file's URI, encoded.
     */
    @Implements(DownloadManager::class)
    class AsOnADevice : ShadowDownloadManager() {
        @Implementation
        override fun enqueue(request: DownloadManager.Request): Long {
            var id = super.enqueue(request)
            // If the shadow hands out 0, the request is enqueued a second time. A first call
            // returning 0 is followed by one returning 1, so 1 is the id used.
            if (id == 0L) id = super.enqueue(request)
            // totalSize is set to -1 for every new request, until the test sets a real size.
            shadowOf(request).totalSize = -1
            return id
        }

        @Implementation
        override fun query(query: DownloadManager.Query): Cursor = object : CursorWrapper(super.query(query)) {
            // The local URI is rebuilt from its path with Uri.fromFile, which percent-encodes
            // characters such as a space or #. A path ending in "minutes #3.pdf" comes back with
            // %20 and %23.
            override fun getString(columnIndex: Int): String? =
                if (columnIndex == getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) Uri.fromFile(File(super.getString(columnIndex).removePrefix("file://"))).toString()
                else super.getString(columnIndex)

            // The status column is read as it is. Every other column is read as a long and
            // narrowed to Int, so size columns also answer getInt.
            override fun getInt(columnIndex: Int): Int =
                if (columnIndex == getColumnIndex(DownloadManager.COLUMN_STATUS)) super.getInt(columnIndex)
                else getLong(columnIndex).toInt()
        }
    }

    @Test
    fun aDownloadStartedByAPageIsQueuedProgressesFailsIsRetriedAndCompletes() {
        POPRealmManager.install(app)
        val manager = POPWebViewDownloadManager.getInstance(app)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        val realm = Realm.getDefaultInstance()

        // What the WebView hands over when a page starts a download.
        manager.addWebViewRequestToDownloadQueue(WebViewFileR.initFile("", "application/pdf",
            "https://news.example/report.pdf", 2048, "attachment; filename=\"report.pdf\"", "Mozilla/5.0"))
        val file = manager.geAllDownloads(realm).single()
        // The test expects status 1 once the file is queued, 4 after the system reports a failure
        // and 3 after a success.
        assertEquals(1, file.status)
        assertEquals("report.pdf", file.fileName)
        assertEquals(listOf(file.getUid()), manager.getCurrentDownloads(realm).map { it.getUid() })

        val firstId = file.requestId
        val request = shadowOf(downloads.getRequest(firstId))
        request.totalSize = 2048
        request.bytesSoFar = 512
        // Progress is a percentage of totalSize: 512 of 2048 bytes gives 25, and 2048 of 2048
        // gives 100 further down.
        awaitOnMain { file.progress == 25L }
        request.status = DownloadManager.STATUS_FAILED
        awaitOnMain { file.status == 4 }

        // Opening a failed file retries it. The list still holds a single download, now with a new
        // request id and back at status 1.
        manager.openAction(file)
        val retried = manager.geAllDownloads(realm).single()
        assertNotEquals(firstId, retried.requestId)
        assertEquals(1, retried.status)

        // The retried file is driven only by the shadow request found under its new id.
        val retry = shadowOf(downloads.getRequest(retried.requestId))
        retry.totalSize = 2048
        retry.bytesSoFar = 2048
        awaitOnMain { retried.progress == 100L }
        retry.status = DownloadManager.STATUS_SUCCESSFUL
        awaitOnMain { retried.status == 3 }
    }

    @Test
    fun aDownloadKeepsItsNameAsTheSystemWroteItAndLeavesTheListOnceRemovedFromTheSystems() {
        POPRealmManager.install(app)
        val manager = POPWebViewDownloadManager.getInstance(app)
        val downloads = app.getSystemService(DownloadManager::class.java)
        val realm = Realm.getDefaultInstance()

        manager.addWebViewRequestToDownloadQueue(WebViewFileR.initFile("", "application/pdf",
            "https://news.example/minutes", 2048, "attachment; filename=\"minutes #3.pdf\"", "Mozilla/5.0"))
        val file = manager.geAllDownloads(realm).single()
        // shadowOf is applied twice, first to reach the shadow DownloadManager and then to reach
        // the shadow of the request it holds.
        val request = shadowOf(shadowOf(downloads).getRequest(file.requestId))
        request.totalSize = 2048
        request.bytesSoFar = 512
        awaitOnMain { file.progress == 25L }
        // The name is read in the same poll, after the progress: the next poll comes after it.
        request.bytesSoFar = 1024
        awaitOnMain { file.progress == 50L }
        // The name keeps the space and # the system wrote, even though the local URI carries them
        // percent-encoded.
        assertEquals("minutes #3.pdf", file.fileName)

        // The user removes it from the system's downloads.
        downloads.remove(file.requestId)
        // Once the system no longer knows the request, a later poll is expected to drop the file
        // from the manager's list.
        awaitOnMain { manager.geAllDownloads(realm).isEmpty() }
    }
}
