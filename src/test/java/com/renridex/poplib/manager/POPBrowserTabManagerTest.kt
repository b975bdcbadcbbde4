/*
 * Exercises the tab store end to end. Two tabs are created in one transaction, and a WebView state
 * Bundle is saved to a file whose name the manager gives. The last selected tab is then restored
 * along with that state. Removing a tab by id is expected to delete both its row and its state
 * file, and removeAllTabs then empties the list. The Realm, shared preferences and storage
 * directories must be set up before the managers are fetched.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.os.Bundle
import com.renridex.pop.storage.WebViewStateStore
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.model.realmPersisted.BrowserTabR
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPBrowserTabManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun tabsAreSavedWithTheirStateRestoredAndRemoved() {
        POPRealmManager.install(app)
        POPSharedPreferencesManager.init(app)
        // makeDirectories runs first so browserStoragePath exists before the state file is written
        // into it.
        val fileUtils = FileUtils.getInstance(app).apply { makeDirectories() }
        val manager = POPBrowserTabManager.getInstance(app)
        val store = WebViewStateStore.getInstance(app)
        val realm = Realm.getDefaultInstance()

        lateinit var video: BrowserTabR
        realm.executeTransaction {
            video = manager.createTab("https://m.youtube.com/watch?v=1", "youtube", it)!!
            manager.createTab("https://en.m.wikipedia.org/wiki/Pop", "wikipedia", it)
        }
        // The manager's restoreFileName for this uid must match the restored tab's own
        // restoreFileName, or the later loadBundle would look in a different file.
        val stateFile = File(fileUtils.browserStoragePath, manager.restoreFileName(video.uid, realm)!!)
        store.saveBundle(Bundle().apply { putString("url", video.currentUrl) }, stateFile)

        // The last selected tab comes back with the state saved for it.
        POPSharedPreferencesManager.currentBrowserTabId = video.uid
        // lastTabUpdated is expected to follow currentBrowserTabId, which picks the video tab even
        // though the wikipedia tab was created after it.
        val restored = manager.lastTabUpdated(realm)!!
        assertEquals(video.uid, restored.uid)
        assertEquals("https://m.youtube.com/watch?v=1",
            store.loadBundle(File(fileUtils.browserStoragePath, restored.restoreFileName()))!!.getString("url"))

        realm.executeTransaction { manager.removeTabById(video.uid, it) }
        assertNull(manager.tabById(video.uid, realm))
        // Removing a tab by id is expected to delete its saved state file as well as its row.
        assertFalse(stateFile.exists())
        assertEquals(listOf("wikipedia"), manager.tabs(realm).map { it.serviceId })

        // All at once, as clearing the tabs on exit does.
        POPRealmManager.realm.executeTransaction { manager.removeAllTabs(it) }
        assertEquals(0, manager.tabs(realm).size)
    }
}
