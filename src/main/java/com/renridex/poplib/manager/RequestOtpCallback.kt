/*
 * Turns an OTP request reply into an expiry value, or into an error whose details are rewritten
 * for server code 103.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class RequestOtpCallback constructor(private val completion: (expiresIn: Long?, error: ErrorStatus?) -> Unit):Function2<JSONObject?, ErrorStatus?, Unit> {

    override fun invoke(p1: JSONObject?, p2: ErrorStatus?) {
        if (p2 == null) {
            // optLong returns 0 when expires_in is absent or not numeric, and a null reply gives a
            // null expiry.
            completion.invoke( p1?.optLong("expires_in"), null)
        } else {
            if (p2.serverErrorCode == 103) {
                p2.errorDetails = ErrorStatus.errorMessages[4] ?: ""
            }
            // The reply body is dropped whenever an error is present.
            completion.invoke(null, p2)
        }
    }

}
