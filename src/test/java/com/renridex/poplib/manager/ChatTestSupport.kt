package com.renridex.poplib.manager

import android.app.Application
import android.os.Looper
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.model.realmPersisted.ContactR
import io.realm.Realm
import org.robolectric.Shadows.shadowOf
import standin.server.BackendServer

/**
 * One phone for the chat tests: accounts sign up on it, and one at a time logs in, as a user would
 * switch accounts (logout, then login), so that what one account sent reaches the other through
 * the server and the sync.
 */
internal class ChatPhone(private val app: Application) {
    private val server = BackendServer.forApp()
    private val auth = POPAuthManager.getInstance(app)
    private val passwords = HashMap<String, String>()

    init {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        ImageLoader.init(app)
    }

    /** Signs the phone number up (code, account) and leaves it logged in, its sync done. */
    fun signUp(phone: String): String {
        var sent = false
        auth.requestOtp(phone) { success, _, _ -> sent = success }
        await { sent }
        val password = auth.newPassword
        var created = false
        auth.createOrResetAccount(phone, password, server.lastCode(phone)) { success, _, _ -> created = success }
        await { created }
        passwords[phone] = password
        logIn(phone)
        return auth.uid
    }

    /** Logs out whoever is logged in, then logs this account in and waits for its full sync. */
    fun logIn(phone: String) {
        if (auth.isConnected()) {
            settle()
            auth.logout()
        }
        val login = LoginResult()
        auth.login(phone, passwords.getValue(phone), "281", false, login)
        await { login.success != null }
        check(login.success == true) { "login failed: ${login.error}" }
        await { !POPSyncManager.getInstance(app).isWaitingForSyncAll && SyncCounter.count.get() == 0 }
    }

    /** Lets the syncs under way end. */
    fun settle() {
        var quietSince = System.currentTimeMillis()
        await {
            if (SyncCounter.count.get() != 0) quietSince = System.currentTimeMillis()
            System.currentTimeMillis() - quietSince > 1500
        }
    }

    /** The contact of this uid, as the logged-in account's sync stored it. */
    fun contact(uid: String): ContactR? = ContactR.findInDb(uid, Realm.getDefaultInstance())

    /**
     * Runs the main looper and the services the app starts, as the device would, until condition
     * holds.
     */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            runStartedServices(app)
            Thread.sleep(20)
        }
    }
}
