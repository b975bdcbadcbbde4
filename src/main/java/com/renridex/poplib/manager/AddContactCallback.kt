/*
 * Turns an add-contact server reply into a completion call. A non-null result takes precedence and
 * yields its boolean "url" field with no error; otherwise the error is passed on.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class AddContactCallback(private val completion: (Any?, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        when {
            result != null -> {
                val url = result.getBoolean("url")
                completion(url, null)
            }
            // Only server code 1 has its details overwritten, from ErrorStatus.errorMessages entry
            // 3, or empty if that entry is missing.
            error?.serverErrorCode == 1 -> {
                error.errorDetails = ErrorStatus.errorMessages[3] ?: ""
                completion(null, error)
            }
            else -> {
                completion(null, error)
            }
        }
    }
}
