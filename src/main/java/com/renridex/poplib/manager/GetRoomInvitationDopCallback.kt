/*
 * Reports only the "use_private_invitation" string inside the result's "dop" object. Any error, or
 * a null result, produces null, and the error itself is dropped.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class GetRoomInvitationDopCallback(val completion: (String?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        when (error) {
            null -> {
                completion(result?.getJSONObject("dop")?.getString("use_private_invitation"))
            }
            else -> {
                completion(null)
            }
        }
    }
}
