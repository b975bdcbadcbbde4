/*
 * Relays the viewed-document notification reply, result and error alike, to the completion without
 * changes.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class NotifySessionDocViewedCallback(val completion: (JSONObject?, ErrorStatus?) -> Unit) : (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        completion(result, error)
    }
}
