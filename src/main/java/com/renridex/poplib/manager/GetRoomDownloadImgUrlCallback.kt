/*
 * Branches on the error, not on the result. With no error it reports the result's "url" string, or
 * null for a null result; otherwise it reports only the error.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

class GetRoomDownloadImgUrlCallback(private val completion: (String?, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        when (error) {
            null -> {
                completion(result?.getString("url"), null)
            }
            else -> {
                completion(null, error)
            }
        }
    }
}
