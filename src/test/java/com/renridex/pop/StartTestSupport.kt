package com.renridex.pop

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import com.renridex.pop.onboarding.view.activity.OnboardingInviteActivity
import com.renridex.pop.onboarding.view.activity.OnboardingRoomActivity
import com.renridex.pop.onboarding.view.activity.await
import com.renridex.pop.onboarding.view.activity.nextScreen
import com.renridex.pop.onboarding.view.activity.signIn
import com.renridex.poplib.helpers.POPSchedulers
import com.renridex.poplib.manager.LoginResult
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.manager.SyncCounter
import com.renridex.poplib.manager.awaitOnMain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.BackendServer

/**
 * A returning user as the app leaves one: signed in by phone with the phone and code screens'
 * steps, past the maintenance notice and the intro, in a room.
 */
internal fun returningUser(phone: String) {
    val app = RuntimeEnvironment.getApplication()
    val auth = POPAuthManager.getInstance(app)
    var sent = false
    auth.requestOtp(phone) { success, _, _ -> sent = success }
    awaitOnMain { sent }
    val password = auth.newPassword
    var created = false
    auth.createOrResetAccount(phone, password, BackendServer.forApp().lastCode(phone)) { success, _, _ -> created = success }
    awaitOnMain { created }
    val login = LoginResult()
    auth.login(phone, password, "281", false, login)
    awaitOnMain { login.success != null }
    check(login.success == true) { "login failed: " + login.error }
    POPTutorialManager.getInstance(app).disableWelcomeScreen()
    POPVariationManager.getInstance(app).didShowChatMaintenance()
    POPVariationManager.getInstance(app).didShowIntro()
    POPVariationManager.getInstance(app).didShowUpdate()
    POPSharedPreferencesManager.currentChatRoom =
        POPRoomManager.getInstance(app).createRoom("Friends", arrayListOf(), arrayListOf(), false)!!.uid
}

/**
 * The invitation link that another account's invite screen shares: the account signs up through
 * the phone and code screens, names a room on the room screen and taps invite, then logs out, so
 * that the app is left as a new install finds it.
 */
internal fun invitationLink(number: String, roomName: String): String {
    signIn(number) { BackendServer.forApp().lastCode(it) }
    val room = Robolectric.buildActivity(OnboardingRoomActivity::class.java).setup().get()
    room.findViewById<EditText>(R.id.roomNameEditText).setText(roomName)
    room.findViewById<Button>(R.id.nextButton).performClick()
    await { shadowOf(room).peekNextStartedActivity() != null }
    val invite = Robolectric.buildActivity(OnboardingInviteActivity::class.java, nextScreen(room, OnboardingInviteActivity::class.java)).setup().get()
    invite.findViewById<Button>(R.id.inviteButton).performClick()
    shadowOf(invite.mainLooper).idle()
    val share = shadowOf(invite).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    // The account's syncs end first: one that ended after the log-out would store its save point
    // for the next account.
    await { SyncCounter.count.get() == 0 }
    shadowOf(POPSchedulers.BG_handler.looper).idle()
    POPAuthManager.getInstance(RuntimeEnvironment.getApplication()).logout()
    return share.getStringExtra(Intent.EXTRA_TEXT)!!
}

/** The intent Android starts for a link the user opens: sent to the activity the manifest resolves it to. */
internal fun linkIntent(link: String): Intent {
    val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
    val start = RuntimeEnvironment.getApplication().packageManager.resolveActivity(view, 0)!!.activityInfo
    return view.setClassName(start.packageName, start.name)
}
