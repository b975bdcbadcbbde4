/*
 * Yields the "url" string of a non-null result with no error. When no result arrives, the error is
 * forwarded, and its details are replaced for server codes 1, 302 and 301.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class GetDownloadUrlCallback(private val completion: (String?, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        when {
            result != null -> {
                val url = result.getString("url")
                completion(url, null)
            }
            // Codes 1 and 302 share errorMessages entry 3.
            error?.serverErrorCode == 1 || error?.serverErrorCode == 302 -> {
                error.errorDetails =
                    ErrorStatus.errorMessages[3] ?: ""
                completion(null, error)
            }
            // Code 301 uses entry 14, with empty details if that entry is missing.
            error?.serverErrorCode == 301 -> {
                error.errorDetails =
                    ErrorStatus.errorMessages[14]
                        ?: ""
                completion(null, error)
            }
            else -> {
                completion(null, error)
            }
        }
    }
}
