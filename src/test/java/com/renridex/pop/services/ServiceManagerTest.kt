/*
 * Checks ServiceManager's favourites on a Realm set up as at app start. Seeding gives two services
 * at positions 0 and 1, and swapPositions exchanges them. removeFavourite2, run inside a
 * transaction, drops one and leaves the other at position 0. Each assertion reads name and
 * position pairs afresh, so both the order and the stored positions are checked.
 */
package com.renridex.pop.services

import android.app.Application
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
import org.adblockplus.libadblockplus.android.settings.AdblockHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun favouriteServicesAreSeededReorderedAndRemoved() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        // As the app starts: adding a favourite switches features on, which reads the ad blocker's state.
        POPAdBlockManager.getInstance(app).initEngine()
        awaitOnMain { AdblockHelper.get().storage.load() != null }
        val services = ServiceManager.getInstance(app)
        fun favourites() = services.getFavouritesSorted().map { services.matchServiceForUrl(it.url) to it.position }

        services.seedDefaultFavourites()
        assertEquals(listOf("youtube" to 0, "wikipedia" to 1), favourites())

        // Swapping 1 with 0 rewrites the stored positions: the second favourite goes to 0 and the
        // first to 1.
        services.swapPositions(1, 0)
        assertEquals(listOf("wikipedia" to 0, "youtube" to 1), favourites())

        // The removal is a Realm write, so it runs inside executeTransaction and receives that
        // realm. The remaining favourite keeps position 0.
        POPRealmManager.realm.executeTransaction { services.removeFavourite2("https://en.m.wikipedia.org/wiki/Pop", it) }
        assertEquals(listOf("youtube" to 0), favourites())
    }
}
