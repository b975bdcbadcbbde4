/*
 * A Robolectric test of POPApiManager's one-time-code calls against BackendServer. The callbacks
 * are checked right after each call returns, with no wait, so in this setup they have already run.
 * A correct code creates an account on the server. A wrong code returns SER_INVALID_PHONE_TOTP and
 * creates nothing.
 */
package com.renridex.poplib.manager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.BackendServer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class POPApiManagerTest {
    private val server = BackendServer.forApp()

    @Test
    fun theOneTimeCodeSentToAPhoneNumberCreatesItsAccount() {
        val phone = "+33612345601"
        var expiresIn = 0L
        POPApiManager.requestOtp(phone) { expiration, error ->
            assertNull(error)
            expiresIn = expiration
        }
        // A positive expiry shows the server accepted the request.
        assertTrue(expiresIn > 0)

        var created = false
        POPApiManager.createQuickAccount(phone, "a-password-of-twenty", server.lastCode(phone)) { success, error ->
            assertNull(error)
            created = success
        }
        assertTrue(created)
        assertNotNull(server.accountUid(phone))
    }

    @Test
    fun aWrongCodeIsRefused() {
        val phone = "+33612345602"
        POPApiManager.requestOtp(phone) { _, _ -> }
        // The wrong code is the real one plus one, wrapped at a million and padded to six digits:
        // "123456" gives "123457", and "999999" gives "000000".
        val wrongCode = String.format(Locale.ROOT, "%06d", (server.lastCode(phone).toInt() + 1) % 1_000_000)

        var status: ErrorStatus? = null
        POPApiManager.createQuickAccount(phone, "a-password-of-twenty", wrongCode) { _, error -> status = error }
        // The refusal comes back as a server error code, not as a false success.
        assertEquals(ErrorStatus.SER_INVALID_PHONE_TOTP, status?.serverErrorCode)
        // No account exists for the number after the refusal.
        assertNull(server.accountUid(phone))
    }
}
