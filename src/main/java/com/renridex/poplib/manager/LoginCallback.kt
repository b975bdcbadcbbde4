/*
 * Delegates all reply handling to POPApiManager.loginResult, passing it the raw result, the error
 * and the three-value completion.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class LoginCallback(private val completion: (pbx: Any?, chatPort: Any?, presencePort: Any?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) =
        POPApiManager.loginResult(result, error, completion)
}
