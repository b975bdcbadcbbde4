/*
 * Robolectric tests of ShareActivity, the target of Android's text share. The share helper builds
 * an ACTION_SEND intent, optionally tagged with a direct-share shortcut id, and runs the activity
 * through setup(). The tests then read the intent it started. A signed-in user sharing text that
 * contains a link is sent to HomeActivity in the shortcut's room. Text with no link only shows a
 * toast. Without a signed-in account the app's start screen opens instead.
 */
package com.renridex.pop.view.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.core.content.pm.ShortcutManagerCompat
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.signIn
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPShortcutsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareActivityTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The preferences, Realm and ad-block engine are installed before each test because signIn
        // and ShareActivity both read them.
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
    }

    /** What Android hands over when a user shares text from another app. */
    private fun share(text: String, shortcutId: String? = null): ShareActivity {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The shortcut id is the extra Android adds when the user picks a direct-share target;
        // with null it is left out, like a plain share.
        shortcutId?.let { intent.putExtra(ShortcutManagerCompat.EXTRA_SHORTCUT_ID, it) }
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    }

    @Test
    fun aSharedLinkOpensInHomeInTheRoomOfTheDirectShareShortcut() {
        signIn(app, server, "+33612345678")
        val room = POPRoomManager.getInstance(app).createRoom("Climbing club", arrayListOf(), arrayListOf(), false)!!
        // Publishing the shortcuts is completed by idling the main looper before they are read
        // back.
        POPShortcutsManager.getInstance(app).addShareShortcuts()
        shadowOf(Looper.getMainLooper()).idle()
        // The room's direct-share target, as the share sheet shows it.
        val shortcut = ShortcutManagerCompat.getDynamicShortcuts(app).single { it.shortLabel == "Climbing club" }
        // Shortcuts carry this category so the share sheet offers them for shared text.
        assertTrue("com.renridex.pop.category.TEXT_SHARE_TARGET" in shortcut.categories!!)

        // The link is embedded in other words, so the activity must extract it from the shared
        // text.
        val share = share("Look at this https://news.example/story?id=4 it is great", shortcut.id)

        val home = shadowOf(share).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("https://news.example/story?id=4", home.getStringExtra("EXTRA_OPEN_URL"))
        // The room extra must resolve to the room the shortcut was made for.
        assertEquals(room.uid, POPRoomManager.getInstance(app).getRoom(home.getStringExtra("EXTRA_ROOM_UID")!!)!!.uid)
        assertTrue(home.getBooleanExtra("EXTRA_FROM_EXTERNAL_SHARE", false))
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so home starts a fresh task rather
        // than stacking on the sharing app.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertTrue(share.isFinishing)
    }

    @Test
    fun sharedTextWithoutALinkIsRefused() {
        signIn(app, server, "+33612345679")

        val share = share("just some words")

        // A text with no link is refused with this exact toast, and no activity starts.
        assertEquals("Only links can be shared to Pop", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(share).nextStartedActivity)
    }

    @Test
    fun aShareBeforeSigningInStartsTheApp() {
        // No signIn here, so no account exists when the share arrives.
        val share = share("https://news.example/")

        assertEquals(MainActivity::class.java.name, shadowOf(share).nextStartedActivity.component!!.className)
    }
}
