/*
 * Reports whether a quick account was newly created. Any error first gets its details filled for
 * server codes 103 and 104; success is then decided from the result's "account" text.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class CreateQuickAccountCallback(private val completion: (Boolean, ErrorStatus?) -> Unit) :
    (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, error: ErrorStatus?) {
        // Other codes, and a null error, leave the details untouched.
        when(error?.serverErrorCode){
            103 -> {
                error.errorDetails =
                    ErrorStatus.errorMessages[4]
                        ?: ""
            }
            104 -> {
                error.errorDetails =
                    ErrorStatus.errorMessages[5]
                        ?: ""
            }
        }
        // An "account" value mentioning "exists" means no new account was created
        when (result?.getString("account")?.contains("exists")) {
            true -> {
                completion(false, error)
            }
            else -> {
                completion(true, error)
            }
        }
    }
}
