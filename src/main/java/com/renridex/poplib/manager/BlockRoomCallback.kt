/*
 * Reduces a server reply to a success flag that is true exactly when no error arrived; the result
 * is ignored and the error is passed along.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class BlockRoomCallback(val completion: (Boolean, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        when (error) {
            null -> {
                completion(true, error)
            }
            else -> {
                completion(false, error)
            }
        }
    }
}
