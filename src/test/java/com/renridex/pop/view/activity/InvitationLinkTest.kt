/*
 * Robolectric tests of the invitation link, run under AppTestRunner with the application loaded
 * lazily. The first test follows a new user screen by screen. The link opens MainActivity, then
 * the maintenance notice, the intro steps, the profile screen, phone sign-in, permissions and the
 * celebration screen. It ends in HomeActivity showing the inviter's room. Each screen is built
 * from the intent the previous one started, read with nextScreen, and idle() runs the main looper
 * after clicks so pending starts and dialogs happen. The second test shows that a user already
 * signed in skips onboarding and has joined the room by the time the celebration opens.
 */
package com.renridex.pop.view.activity

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.bottomSheet.view.fragment.ChatBottomSheetFragment
import com.renridex.pop.invitationLink
import com.renridex.pop.linkIntent
import com.renridex.pop.panel
import com.renridex.pop.returningUser
import com.renridex.pop.roomsettings.texts
import com.renridex.pop.onboarding.view.activity.OnBoardingPermissionsActivity
import com.renridex.pop.onboarding.view.activity.OnboardingCelebrationActivity
import com.renridex.pop.onboarding.view.activity.OnboardingMaintenanceActivity
import com.renridex.pop.onboarding.view.activity.OnboardingPhoneActivity
import com.renridex.pop.onboarding.view.activity.OnboardingProfileActivity
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import com.renridex.pop.onboarding.view.activity.await
import com.renridex.pop.onboarding.view.activity.nextScreen
import com.renridex.pop.onboarding.view.activity.signIn
import com.renridex.pop.onboarding.view.activity.welcomePage
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPRoomManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.BackendServer

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InvitationLinkTest {
    private val server = BackendServer.forApp()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper, so that work posted after a click, such as
     * starting the next screen, happens before the test reads it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aFriendSignsUpFromAnInvitationLinkIntoTheInvitersRoom() {
        val link = invitationLink("7700900121", "Hikers")
        // The invited room's uid travels in the link's "room" query parameter, and the assertions
        // below compare against it.
        val roomUid = Uri.parse(link).getQueryParameter("room")!!

        // Opened as Android opens a link: the manifest sends it to the app's start.
        val opened = linkIntent(link)
        // This checks that the manifest resolves the link to MainActivity, the same routing
        // Android applies when a user taps it.
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        val notice = Robolectric.buildActivity(OnboardingMaintenanceActivity::class.java, nextScreen(main, OnboardingMaintenanceActivity::class.java)).setup().get()
        notice.findViewById<View>(R.id.mainButton).performClick()
        idle()
        val steps = welcomePage(nextScreen(notice, OnboardingStepsActivity::class.java))
        steps.findViewById<Button>(R.id.confirmationButton).performClick()
        idle()

        // Past the intro, the invite leads to signing up, where the name screen tells of it.
        val profile = Robolectric.buildActivity(OnboardingProfileActivity::class.java, nextScreen(steps, OnboardingProfileActivity::class.java)).setup().get()
        // The join-chat alert on the profile screen shows that the pending invitation survived the
        // notice and intro screens.
        assertEquals(app.getString(R.string.onboarding_profile_alert_join_chat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        profile.findViewById<EditText>(R.id.firstNameEditText).setText("Bea")
        profile.findViewById<Button>(R.id.nextButton).performClick()
        idle()
        nextScreen(profile, OnboardingPhoneActivity::class.java)
        // signIn takes a lambda that fetches the server's last code for the number, and it returns
        // the intent of the screen after phone verification.
        val permissions = Robolectric.buildActivity(OnBoardingPermissionsActivity::class.java, signIn("7700900122") { server.lastCode(it) }).setup().get()

        // Signed up, the new user is in the inviter's room: the celebration joins it, home opens it.
        val celebration = Robolectric.buildActivity(OnboardingCelebrationActivity::class.java, nextScreen(permissions, OnboardingCelebrationActivity::class.java)).setup().get()
        // The subtitle's "ready to chat" wording is the celebration screen's version for a user
        // who came from an invitation.
        assertTrue(celebration.findViewById<TextView>(R.id.subtitleTextView).text.contains("ready to chat"))
        celebration.findViewById<Button>(R.id.mainButton).performClick()
        // Joining the room happens in the background after the click, so the test waits until the
        // next activity start has been recorded.
        await { shadowOf(celebration).peekNextStartedActivity() != null }
        val homeIntent = nextScreen(celebration, HomeActivity::class.java)
        // Home receives the room uid as an extra, which makes it open that room directly.
        assertEquals(roomUid, homeIntent.getStringExtra("EXTRA_ROOM_UID"))
        var synced: JSONObject? = null
        // The server's account sync must list the room, so the join is real on the server and not
        // only local.
        POPApiManager.syncAccount(0) { result, _ -> synced = result }
        await { synced != null }
        assertTrue(synced.toString().contains(roomUid))

        // Building HomeActivity from the recorded intent, then idling, lets it attach the chat
        // panel for the extra's room.
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        idle()
        val sheet = home.panel<ChatBottomSheetFragment>()
        assertEquals(roomUid, sheet.viewModel.getRoomUid())
        // The sheet must be full screen and show the room's name somewhere in its view tree.
        assertTrue(sheet.isFullScreen() && "Hikers" in sheet.requireView().texts())
        // The user sees it: the room's name is shown within the window.
        val name = sheet.requireView().shown("Hikers")!!
        // getLocationInWindow writes x and y into the array; at[1] is the top edge, so the name
        // must have height and lie fully between the window's top and its root view's bottom.
        val at = IntArray(2).also { name.getLocationInWindow(it) }
        assertTrue(name.height > 0 && at[1] >= 0 && at[1] + name.height <= name.rootView.height)
    }

    /** The text view showing text, shown with all its parents; null when none is. */
    private fun View.shown(text: String): View? = when {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        !isShown -> null
        this is TextView && this.text.toString().trim() == text -> this
        // The search is depth-first in child order and returns the first match; text is trimmed
        // before comparing.
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).shown(text) }
        else -> null
    }

    @Test
    fun aSignedInUserOpeningAnInvitationLinkHasJoinedItsRoomWhenTheCelebrationOpens() {
        val link = invitationLink("7700900123", "Climbers")
        // returningUser signs this number in beforehand, so MainActivity routes past onboarding.
        returningUser("+33612340123")
        val main = Robolectric.buildActivity(MainActivity::class.java, linkIntent(link)).setup().get()
        // The next screen is started asynchronously, so the test waits for it.
        await { shadowOf(main).peekNextStartedActivity() != null }
        assertTrue(nextScreen(main, OnboardingCelebrationActivity::class.java).getBooleanExtra("EXTRA_OPEN_FROM_INVITE", false))
        // The room is already in local storage, so the join happened before the celebration screen
        // opens.
        assertNotNull(POPRoomManager.getInstance(app).getRoom(Uri.parse(link).getQueryParameter("room")!!))
    }
}
