package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.renridex.pop.R
import com.renridex.poplib.manager.POPApiManager
import org.json.JSONObject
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
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingRoomActivityTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startApp(app)
        signIn("7700900103") { server.lastCode(it) }
    }

    @Test
    fun aNamedRoomIsCreatedOnTheServerAndItsInvitationShared() {
        val room = Robolectric.buildActivity(OnboardingRoomActivity::class.java).setup().get()
        room.findViewById<EditText>(R.id.roomNameEditText).setText("Friends")
        room.findViewById<Button>(R.id.nextButton).performClick()
        await { shadowOf(room).peekNextStartedActivity() != null }
        val inviteIntent = nextScreen(room, OnboardingInviteActivity::class.java)
        val roomUid = inviteIntent.getStringExtra("EXTRA_ROOM_UID")!!
        // The account's log on the server holds the room under its new name.
        var synced: JSONObject? = null
        POPApiManager.syncAccount(0) { result, _ -> synced = result }
        await { synced != null }
        assertTrue(synced.toString().contains(roomUid) && synced.toString().contains("\"name\":\"Friends\""))

        val invite = Robolectric.buildActivity(OnboardingInviteActivity::class.java, inviteIntent).setup().get()
        invite.findViewById<Button>(R.id.inviteButton).performClick()
        shadowOf(invite.mainLooper).idle()
        val chooser = shadowOf(invite).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(link.contains("dop=" + inviteIntent.getStringExtra("EXTRA_INVITE_ID")))
    }
}
