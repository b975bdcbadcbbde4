/*
 * Checks that toggling a bookmark on by URL makes it show as bookmarked and listed under its
 * title, and that toggling the same URL again removes it. Each toggle runs inside a transaction on
 * the default Realm, which is opened only after POPRealmManager.install has set up the store.
 */
package com.renridex.poplib.manager

import android.app.Application
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPBookmarksManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aToggledBookmarkIsFoundThenToggledOff() {
        POPRealmManager.install(app)
        val manager = POPBookmarksManager.getInstance(app)
        val realm = Realm.getDefaultInstance()
        val url = "https://en.m.wikipedia.org/wiki/Pop"

        realm.executeTransaction { assertTrue(manager.toggleBookmark(url, "Pop", it)) }
        assertTrue(manager.isBookmarked(url, realm))
        assertEquals(listOf("Pop"), manager.getBookmarks(realm).map { it.title })

        // The second toggle passes an empty title and is expected to return false, so removing an
        // existing bookmark depends on the URL and not on the title.
        realm.executeTransaction { assertFalse(manager.toggleBookmark(url, "", it)) }
        assertFalse(manager.isBookmarked(url, realm))
    }
}
