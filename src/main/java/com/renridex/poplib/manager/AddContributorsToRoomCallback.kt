/*
 * Forwards the server result and error to the completion unchanged, with no handling of its own.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class AddContributorsToRoomCallback(private val completion:  (JSONObject?, ErrorStatus?) -> Unit) : (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        completion(result, error)
    }
}
