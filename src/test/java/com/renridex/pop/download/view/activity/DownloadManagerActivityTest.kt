/*
 * Checks DownloadManagerActivity against POPWebViewDownloadManager under the AsOnADevice shadows.
 * setUp resets the manager singleton and FileProvider's path cache, so each test starts as on a
 * fresh process. One test stores finished WebViewFileR records with real files in the public
 * Downloads folder, then searches, opens, shares and deletes them through rows and their popup
 * menus. The other test queues downloads through the manager and makes Robolectric's system
 * DownloadManager fail one of them. It then cancels the running download and retries the failed
 * one. rows() forces a layout at a fixed size before reading the list's children.
 */
package com.renridex.pop.download.view.activity

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPWebViewDownloadManager
import com.renridex.poplib.manager.POPWebViewDownloadManagerTest
import com.renridex.poplib.manager.awaitOnMain
import com.renridex.poplib.model.realmPersisted.WebViewFileR
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [POPWebViewDownloadManagerTest.AsOnADevice::class])
class DownloadManagerActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var realm: Realm
    private lateinit var manager: POPWebViewDownloadManager
    /**
     * Null until open(); tearDown then has no activity to close.
     */
    private var controller: ActivityController<DownloadManagerActivity>? = null

    @Before
    fun setUp() {
        // As on a device, the public Downloads folder lies in the external storage, which the
        // FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // A fresh process: the manager and the FileProvider's paths are not those of an earlier test.
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(POPWebViewDownloadManager, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // These run before the manager is fetched below.
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        realm = Realm.getDefaultInstance()
        manager = POPWebViewDownloadManager.getInstance(app)
    }

    @After
    fun tearDown() {
        // The safe calls skip closing when the test never opened the screen.
        controller?.pause()?.stop()?.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): DownloadManagerActivity {
        controller = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup()
        return controller!!.get()
    }

    private fun rows(): List<View> {
        val list = controller!!.get().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out at a fixed 1080 by 1920, so its children reflect the
        // adapter's current data. Only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.downloadFileTitle).text.toString() }

    /** Opens the row's menu and taps one of its actions. */
    private fun menu(row: View, action: Int) {
        row.findViewById<View>(R.id.downloadOptionMenu).performClick()
        // The row menu opens as a PopupWindow; the action is looked up in its content.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(action).performClick()
        idle()
    }

    /** A download that a page started and that has finished, its file in the Downloads folder. */
    private fun finished(name: String, type: String) {
        val file = WebViewFileR.initFile(name, type, "https://files.example/$name", 2048, "", "Mozilla/5.0")
        file.fileName = name
        file.status = 3
        file.progress = 100
        // copyToRealmOrUpdate replaces any stored record with the same primary key.
        realm.executeTransaction { it.copyToRealmOrUpdate(file) }
        // A real file is written so open, share and delete have something to act on.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).apply {
            parentFile!!.mkdirs()
            writeText("content of $name")
        }
    }

    private fun started(name: String): WebViewFileR {
        // The name argument is empty and the name comes only in the attachment header. The lookup
        // by fileName below relies on the manager taking it from there, and first() fails
        // otherwise.
        manager.addWebViewRequestToDownloadQueue(WebViewFileR.initFile("", "application/pdf",
            "https://files.example/$name", 2048, "attachment; filename=\"$name\"", "Mozilla/5.0"))
        return manager.geAllDownloads(realm).first { it.fileName == name }
    }

    @Test
    fun finishedDownloadsAreSearchedOpenedSharedAndDeleted() {
        finished("report.pdf", "application/pdf")
        finished("song.mp3", "audio/mpeg")
        val activity = open()
        assertEquals(setOf("report.pdf", "song.mp3"), titles().toSet())

        activity.findViewById<SearchView>(R.id.downloadSearchView).setQuery("song", false)
        // The search filter applies asynchronously, so the titles are polled on the main thread.
        awaitOnMain { titles() == listOf("song.mp3") }

        val started = shadowOf(app)
        rows()[0].findViewById<View>(R.id.downloadFileClickableLayout).performClick()
        // nextStartedActivity pops recorded intents in order, so each call sees the next one
        // started.
        val opened = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("audio/mpeg", opened.type)

        menu(rows()[0], R.id.downloadMenuShareLayout)
        val shared = started.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("song.mp3", shared.getStringExtra(Intent.EXTRA_TEXT))

        menu(rows()[0], R.id.downloadMenuDeleteLayout)
        assertEquals(listOf("report.pdf"), manager.geAllDownloads(realm).map { it.fileName })
        assertFalse(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3").exists())
        // Empty, not ["report.pdf"]: the query "song" still filters the list, and its only match
        // was deleted.
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun aRunningDownloadIsCancelledAndAFailedOneRetried() {
        // The shadow of the system DownloadManager exposes the requests the manager enqueued.
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        started("running.pdf")
        val failing = started("failing.pdf")
        val failedId = failing.requestId
        // Failing the system request lets the manager pick up the failure and update its record,
        // which awaitOnMain waits for.
        shadowOf(downloads.getRequest(failedId)).apply { totalSize = 2048; status = DownloadManager.STATUS_FAILED }
        awaitOnMain { failing.status == 4 }
        open()

        // The row is picked by title, since both downloads are listed.
        menu(rows().first { it.findViewById<TextView>(R.id.downloadFileTitle).text == "running.pdf" }, R.id.downloadMenuCancelLayout)
        assertEquals(listOf("failing.pdf"), manager.geAllDownloads(realm).map { it.fileName })

        // After the cancel, only the failed download's row is left.
        menu(rows().single(), R.id.downloadMenuRetryLayout)
        val retried = manager.geAllDownloads(realm).single()
        assertEquals(1, retried.status)
        // A retry enqueues a new system request rather than reusing the failed one's id.
        assertNotEquals(failedId, retried.requestId)
        assertEquals(listOf("failing.pdf"), titles())
    }
}
