/*
 * Checks that POPServiceIconManager returns an icon and a title for a known service URL. For a
 * site outside the catalogue, it is expected to serve a favicon file already saved under the MD5
 * name of the site's domain. Icons arrive through a callback that appends to a list, and the last
 * one delivered is checked at a single pixel. Native graphics mode makes the bitmaps hold real
 * pixels.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class POPServiceIconManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aServiceIconAndNameAreFoundForAUrl() {
        POPRealmManager.install(app)
        POPSharedPreferencesManager.init(app)
        val manager = POPServiceIconManager.getInstance(app)
        val realm = Realm.getDefaultInstance()
        val icons = mutableListOf<Bitmap>()

        manager.getIcon("https://m.youtube.com/watch?v=1", true, realm) { icons += it }
        // Only the most recently delivered icon is checked, at pixel 24,24, against a fixed
        // colour.
        assertEquals(Color.rgb(230, 33, 23), icons.last().getPixel(24, 24))
        assertEquals("YouTube", manager.getTitleByUrl("https://m.youtube.com/watch?v=1", realm))

        // A site outside the catalogue keeps the icon an earlier version saved for it.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest("news.example".toByteArray())).toString(16).padStart(32, '0')
        File(app.getExternalFilesDir(null), "pop/favIcon/${md5}_domain.png").outputStream().use {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        manager.getIcon("https://news.example/story-1", true, realm) { icons += it }
        assertEquals(Color.BLUE, icons.last().getPixel(24, 24))
    }
}
