/*
 * Forwards a rejoin reply and error to the completion, rewriting the error details first when the
 * server code is 1.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class RejoinCallback constructor(private val completion: (metadata: JSONObject?, error: ErrorStatus?) -> Unit): Function2<JSONObject?, ErrorStatus?, Unit> {

    override fun invoke(p1: JSONObject?, p2: ErrorStatus?) {
        // A null error skips this check, and a missing entry at key 3 leaves the details empty.
        if (p2?.serverErrorCode == 1) {
            p2.errorDetails = ErrorStatus.errorMessages[3] ?: ""
        }
        completion.invoke(p1,p2)
    }

}
