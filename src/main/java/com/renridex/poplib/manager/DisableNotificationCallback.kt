package com.renridex.poplib.manager

import org.json.JSONObject

/**
 * A stateless singleton, so one instance serves every disable request.
 */
object DisableNotificationCallback : (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        // The server reply is ignored
    }
}
