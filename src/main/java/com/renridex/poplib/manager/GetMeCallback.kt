/*
 * Forwards the result and error to the completion. When the server code is 1, the error's details
 * are first overwritten from errorMessages entry 3.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class GetMeCallback(val completion: (JSONObject?, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        if (error != null) {
            if (error.serverErrorCode == 1) {
                error.errorDetails = ErrorStatus.errorMessages[3] ?: ""
            }
        }
        completion(result, error)
    }
}
