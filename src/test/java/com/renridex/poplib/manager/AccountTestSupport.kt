package com.renridex.poplib.manager

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until condition holds, as the app's main thread would while the managers'
 * background work reports back to it.
 */
internal fun awaitOnMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Records what an AuthManagerCallback was told. */
internal class LoginResult : POPAuthManager.AuthManagerCallback {
    var success: Boolean? = null
    var error: POPAuthManager.LoginError? = null

    override fun loginSuccess() {
        success = true
    }

    override fun loginFailure(loginError: POPAuthManager.LoginError) {
        success = false
        error = loginError
    }
}
