/*
 * Reduces a room update reply to a success flag and discards the JSON body.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class UpdateRoomCallback constructor(private val completion: (result: Boolean?, error: ErrorStatus?) -> Unit): Function2<JSONObject?, ErrorStatus?, Unit> {

    override fun invoke(p1: JSONObject?, p2: ErrorStatus?) {
        if (p2 != null) {
            // Only code 1 gets the stored message at key 3. Any error still reports false.
            if (p2.serverErrorCode == 1) {
                p2.errorDetails = ErrorStatus.errorMessages[3] ?: ""
            }
            completion.invoke(false, p2)
        } else {
            completion.invoke(true, null)
        }
    }

}
