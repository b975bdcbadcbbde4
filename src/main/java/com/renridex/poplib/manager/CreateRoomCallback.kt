/*
 * Fills in error details for server codes 1 and 701 from ErrorStatus.errorMessages entries 3 and
 * 15. The result and error are then always forwarded to the completion.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class CreateRoomCallback(private val completion: (JSONObject?, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        when (error?.serverErrorCode) {
            1 -> {
                error.errorDetails = ErrorStatus.errorMessages[3] ?: ""
            }
            701 -> {
                error.errorDetails =
                    ErrorStatus.errorMessages[15]
                        ?: ""
            }
        }
        completion(result, error)
    }
}
