package com.renridex.poplib.manager

import android.app.Application
import android.app.IntentService
import android.app.Service
import android.os.Looper
import org.robolectric.Robolectric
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

/**
 * Runs the services the app has started, in Android's place: each start resolves through the
 * package manager first, so that a service the manifest does not declare fails, as nothing would
 * run it on a device; then the service resolved runs the start on this thread.
 */
@Suppress("UNCHECKED_CAST")
internal fun runStartedServices(app: Application) {
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: return
        val resolved = checkNotNull(app.packageManager.resolveService(intent, 0)) { "no service in the manifest for $intent" }
        val type = Class.forName(resolved.serviceInfo.name) as Class<Service>
        if (IntentService::class.java.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type as Class<IntentService>, intent).create().handleIntent()
        } else {
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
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
