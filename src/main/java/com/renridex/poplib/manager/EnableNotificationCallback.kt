/*
 * Discards the server result and hands only the error, which may be null, to the completion.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class EnableNotificationCallback(val completion: (ErrorStatus?) -> Unit) : (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        completion(error)
    }
}
