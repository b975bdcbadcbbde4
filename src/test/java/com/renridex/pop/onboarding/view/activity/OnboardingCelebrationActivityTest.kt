/*
 * Walks the onboarding screens that follow sign-in, against the backend server. The first test
 * opens the permissions screen for a new user, which starts the celebration at once. The
 * celebration's main button leads to the room screen and its skip text to home. The second test
 * signs in and names a room, then reads the account back from the server to find the room under
 * that name. Last, it checks that the invite button shares a link carrying the invite id.
 */
package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.poplib.manager.POPApiManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.server.BackendServer

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnboardingCelebrationActivityTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theCelebrationLeadsToCreatingARoomOrHome() {
        val permissions = Robolectric.buildActivity(OnBoardingPermissionsActivity::class.java,
            Intent(app, OnBoardingPermissionsActivity::class.java).putExtra("EXTRA_IS_NEW_USER", true)).setup().get()
        // nextScreen pops the started intent, so each call sees the next one in order.
        val celebration = Robolectric.buildActivity(OnboardingCelebrationActivity::class.java, nextScreen(permissions, OnboardingCelebrationActivity::class.java)).setup().get()

        celebration.findViewById<Button>(R.id.mainButton).performClick()
        shadowOf(celebration.mainLooper).idle()
        // Only the class of the started screen is checked; the celebration stays open for the skip
        // tap below.
        nextScreen(celebration, OnboardingRoomActivity::class.java)

        celebration.findViewById<TextView>(R.id.skipTextView).performClick()
        shadowOf(celebration.mainLooper).idle()
        nextScreen(celebration, HomeActivity::class.java)
    }

    @Test
    fun aNamedRoomIsCreatedOnTheServerAndItsInvitationShared() {
        // The lambda gets the full number with its prefix and returns the code the server last
        // sent to it.
        signIn("7700900103") { server.lastCode(it) }
        val room = Robolectric.buildActivity(OnboardingRoomActivity::class.java).setup().get()
        room.findViewById<EditText>(R.id.roomNameEditText).setText("Friends")
        room.findViewById<Button>(R.id.nextButton).performClick()
        // Room creation goes through the server, so the invite screen starts only after the server
        // answers.
        await { shadowOf(room).peekNextStartedActivity() != null }
        val inviteIntent = nextScreen(room, OnboardingInviteActivity::class.java)
        val roomUid = inviteIntent.getStringExtra("EXTRA_ROOM_UID")!!
        // The account's log on the server holds the room under its new name.
        var synced: JSONObject? = null
        POPApiManager.syncAccount(0) { result, _ -> synced = result }
        await { synced != null }
        // Compares the raw JSON text: the room uid and the exact "name":"Friends" pair must both
        // appear.
        assertTrue(synced.toString().contains(roomUid) && synced.toString().contains("\"name\":\"Friends\""))

        val invite = Robolectric.buildActivity(OnboardingInviteActivity::class.java, inviteIntent).setup().get()
        invite.findViewById<Button>(R.id.inviteButton).performClick()
        shadowOf(invite.mainLooper).idle()
        val chooser = shadowOf(invite).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, and the share intent's text is the invite link.
        val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(link.contains("dop=" + inviteIntent.getStringExtra("EXTRA_INVITE_ID")))
    }
}
