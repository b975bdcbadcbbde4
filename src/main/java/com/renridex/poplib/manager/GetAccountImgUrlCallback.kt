/*
 * Extracts the "url" string from a non-null result and reports it with no error. Without a result,
 * the error is forwarded, and its details are replaced for server code 1.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class GetAccountImgUrlCallback(private val completion: (String?, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        when {
            result != null -> {
                // getString throws if "url" is absent or null.
                val url = result.getString("url")
                completion(url, null)
            }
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
