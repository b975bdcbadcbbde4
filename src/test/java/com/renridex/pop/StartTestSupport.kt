package com.renridex.pop

import com.renridex.poplib.manager.LoginResult
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.manager.awaitOnMain
import org.robolectric.RuntimeEnvironment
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
