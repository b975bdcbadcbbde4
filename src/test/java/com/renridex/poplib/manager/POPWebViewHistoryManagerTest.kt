/*
 * Checks, under Robolectric with a plain Application, that the web-view history manager stores
 * visited pages in Realm through the transaction it is given, keeps one entry when a page is added
 * twice, and empties the history on clearHistory.
 */
package com.renridex.poplib.manager

import android.app.Application
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPWebViewHistoryManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun loadedPagesAreRecordedThenCleared() {
        POPRealmManager.install(app)
        val manager = POPWebViewHistoryManager.getInstance(app)
        val realm = Realm.getDefaultInstance()

        realm.executeTransaction {
            manager.addHistory("https://en.m.wikipedia.org/wiki/Pop", "Pop", it)
            // A reload of the same page is not recorded twice.
            manager.addHistory("https://en.m.wikipedia.org/wiki/Pop", "Pop", it)
            manager.addHistory("https://m.youtube.com/", "YouTube", it)
        }
        // Titles are sorted so the check does not depend on the order in which the history is
        // returned.
        assertEquals(listOf("Pop", "YouTube"), manager.getCurrentHistory(realm).map { it.title }.sorted())

        realm.executeTransaction { manager.clearHistory(it) }
        assertEquals(0, manager.getCurrentHistory(realm).size)
    }
}
