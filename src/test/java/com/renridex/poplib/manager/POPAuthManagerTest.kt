/*
 * Robolectric tests of POPAuthManager's account life cycle against BackendServer. setUp installs
 * the preferences, Realm, the ad-block engine and ImageLoader, then takes the manager. The helpers
 * follow the verification screen's order: request a code, create or reset the account with a fresh
 * password, then log in. The results are recorded in a LoginResult, and main-thread callbacks are
 * awaited with awaitOnMain. The tests cover sign-up then autologin, logout wiping local data
 * before the same account returns, profile name and photo updates read back from the server, and a
 * refused code.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.renridex.poplib.helpers.ImageLoader
import io.realm.Realm
import com.renridex.poplib.model.realmPersisted.RoomR
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPAuthManagerTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp, after the stores it depends on are installed.
     */
    private lateinit var auth: POPAuthManager

    @Before
    fun setUp() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        // As the app's start does: logout resets the features, the ad blocker's among them.
        POPAdBlockManager.getInstance(app).initEngine()
        ImageLoader.init(app)
        auth = POPAuthManager.getInstance(app)
    }

    private fun requestCode(phone: String) {
        var sent = false
        auth.requestOtp(phone) { success, _, _ -> sent = success }
        // The callback arrives on the main thread, so the looper is idled until the code is sent.
        awaitOnMain { sent }
    }

    /** The phone verification screen's steps: the code creates (or resets) the account, then login. */
    private fun verify(phone: String, code: String): Pair<Boolean, LoginResult?> {
        // A fresh password each time: createOrResetAccount sets it on a new account or resets it
        // on an existing one, and login then uses it.
        val password = auth.newPassword
        var outcome: Pair<Boolean, Boolean>? = null
        auth.createOrResetAccount(phone, password, code) { success, isNewUser, _ -> outcome = success to isNewUser }
        awaitOnMain { outcome != null }
        // On failure the function returns before logging in, which is why a wrong code yields a
        // null login.
        if (!outcome!!.first) return outcome!!.second to null
        val login = LoginResult()
        auth.login(phone, password, "281", false, login)
        awaitOnMain { login.success != null }
        return outcome!!.second to login
    }

    private fun signUp(phone: String) {
        requestCode(phone)
        verify(phone, server.lastCode(phone))
    }

    private fun me(): JSONObject {
        var me: JSONObject? = null
        // The callback has run by the time getMe returns in this setup; otherwise me!! would
        // throw.
        POPApiManager.getMe { result, _ -> me = result }
        return me!!.getJSONObject("account")
    }

    @Test
    fun signUpWithAPhoneNumberAndItsCodeThenLogin() {
        val phone = "+33612345611"
        // The push token is set before sign-up, and the assertion below shows sign-up keeps it.
        POPAuthData.sharedInstance.deviceToken = "push-token-1"
        requestCode(phone)
        val (isNewUser, login) = verify(phone, server.lastCode(phone))

        assertTrue(isNewUser)
        assertEquals(true, login!!.success)
        assertTrue(auth.isConnected())
        assertEquals(server.accountUid(phone), auth.uid)
        assertEquals(phone, auth.getPhoneNumberString())
        assertEquals("push-token-1", POPAuthData.sharedInstance.deviceToken)
        // The verification screen then waits for the full sync that rejoining starts.
        awaitOnMain { !POPSyncManager.getInstance(app).isWaitingForSyncAll }

        // The stored credentials log in again.
        val autologin = LoginResult()
        // autologin uses the stored credentials, with no phone number or password passed in.
        auth.autologin("281", autologin)
        awaitOnMain { autologin.success != null }
        assertEquals(true, autologin.success)
    }

    @Test
    fun logoutClearsTheLocalDataAndTheSessionThenTheAccountLogsInAgain() {
        val phone = "+33612345612"
        signUp(phone)
        val uid = auth.uid
        val rooms = POPRoomManager.getInstance(app)
        // The popshots room is created alongside a user room, so the test can see which rooms
        // survive logout.
        rooms.initOrGetPOPShotsRoom()
        rooms.createRoom("Friends", arrayListOf(), arrayListOf(), false)

        auth.logout()

        assertFalse(auth.isConnected())
        assertNull(POPAuthData.sharedInstance.userAccount)
        assertNull(POPSharedPreferencesManager.apiToken)
        Realm.getDefaultInstance().use { realm ->
            assertEquals(listOf("popshots"), realm.where(RoomR::class.java).findAll().map { it.serverUid })
        }

        // A returning account: its code signs it in again, as the same account.
        requestCode(phone)
        val (isNewUser, login) = verify(phone, server.lastCode(phone))
        // A returning number is not a new user, and it logs in as the same uid as before.
        assertFalse(isNewUser)
        assertEquals(true, login!!.success)
        assertEquals(uid, auth.uid)
    }

    @Test
    fun theFirstNameAndPhotoOfTheProfileAreUpdatedOnTheServer() {
        signUp("+33612345613")

        var saved: Boolean? = null
        // A null photo updates only the first name, which is then checked locally and through the
        // server's "fname".
        auth.updateUserProfile("Ann", null) { saved = it }
        awaitOnMain { saved != null }
        assertEquals(true, saved)
        assertEquals("Ann", auth.firstName)
        assertEquals("Ann", me().getString("fname"))

        // The profile screen's steps: the picked photo is copied, made smaller, cached and sent.
        val picked = File(app.cacheDir, "picked.jpg")
        FileOutputStream(picked).use {
            // An 800x600 red bitmap saved as JPEG at quality 90 stands for the photo a user picks.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val photo = File(app.externalCacheDir, "tmp_photo.jpg")
        // The picked file is first copied to the external cache path, then re-encoded smaller at
        // that same path before upload.
        assertTrue(auth.copyToLocalFile(photo, Uri.fromFile(picked)) > 0)
        assertTrue(auth.optimizeUserPhoto(Uri.fromFile(picked), app.contentResolver, photo.absolutePath))
        var cached = false
        auth.saveUserPhotoAndUpload(photo.absolutePath) { cached = true }
        // The upload is finished only when the server's "pupd" value is positive, besides the
        // local cache callback.
        awaitOnMain { cached && me().getInt("pupd") > 0 }
    }

    @Test
    fun aWrongOneTimeCodeIsRefused() {
        val phone = "+33612345614"
        requestCode(phone)
        // The wrong code is the real one plus one, padded to six digits and wrapped at a million,
        // so it can never equal the real code.
        val wrongCode = String.format(Locale.ROOT, "%06d", (server.lastCode(phone).toInt() + 1) % 1_000_000)

        val (_, login) = verify(phone, wrongCode)
        // Account creation failed, so verify returned before login and no session exists.
        assertNull(login)
        assertFalse(auth.isConnected())
        assertNull(server.accountUid(phone))
    }
}
