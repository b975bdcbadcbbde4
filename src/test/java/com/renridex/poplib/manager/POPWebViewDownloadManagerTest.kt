package com.renridex.poplib.manager

import android.app.Application
import android.app.DownloadManager
import android.database.Cursor
import android.database.CursorWrapper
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [POPWebViewDownloadManagerTest.AsOnADevice::class])
class POPWebViewDownloadManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * As on a device: download ids start at 1, a download's size reads -1 until the server has
     * answered, and the size columns read as Int too (Robolectric's cursor gives only the status).
     */
    @Implements(DownloadManager::class)
    class AsOnADevice : ShadowDownloadManager() {
        @Implementation
        override fun enqueue(request: DownloadManager.Request): Long {
            var id = super.enqueue(request)
            if (id == 0L) id = super.enqueue(request)
            shadowOf(request).totalSize = -1
            return id
        }

        @Implementation
        override fun query(query: DownloadManager.Query): Cursor = object : CursorWrapper(super.query(query)) {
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
        assertEquals(1, file.status)
        assertEquals("report.pdf", file.fileName)
        assertEquals(listOf(file.getUid()), manager.getCurrentDownloads(realm).map { it.getUid() })

        val firstId = file.requestId
        val request = shadowOf(downloads.getRequest(firstId))
        request.totalSize = 2048
        request.bytesSoFar = 512
        awaitOnMain { file.progress == 25L }
        request.status = DownloadManager.STATUS_FAILED
        awaitOnMain { file.status == 4 }

        manager.openAction(file)
        val retried = manager.geAllDownloads(realm).single()
        assertNotEquals(firstId, retried.requestId)
        assertEquals(1, retried.status)

        val retry = shadowOf(downloads.getRequest(retried.requestId))
        retry.totalSize = 2048
        retry.bytesSoFar = 2048
        awaitOnMain { retried.progress == 100L }
        retry.status = DownloadManager.STATUS_SUCCESSFUL
        awaitOnMain { retried.status == 3 }
    }
}
