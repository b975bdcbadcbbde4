package com.renridex.pop

import android.app.Application
import com.renridex.poplib.manager.LoginResult
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.awaitOnMain
import standin.server.BackendServer

/** Signs a new account in as the onboarding does: a code sent to the phone, then login. */
internal fun signIn(app: Application, server: BackendServer, phone: String): POPAuthManager {
    val auth = POPAuthManager.getInstance(app)
    val password = auth.newPassword
    var sent = false
    auth.requestOtp(phone) { success, _, _ -> sent = success }
    awaitOnMain { sent }
    var created = false
    auth.createOrResetAccount(phone, password, server.lastCode(phone)) { success, _, _ -> created = success }
    awaitOnMain { created }
    val login = LoginResult()
    auth.login(phone, password, "281", false, login)
    awaitOnMain { login.success != null }
    return auth
}
