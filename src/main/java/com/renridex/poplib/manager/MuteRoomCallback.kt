/*
 * Gives true when no error arrived and false otherwise, always passing the error through. The
 * reply body is never read.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class MuteRoomCallback(val completion: (Boolean, ErrorStatus?) -> Unit) :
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
