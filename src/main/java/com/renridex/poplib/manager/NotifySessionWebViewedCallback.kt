/*
 * Wraps a two-argument completion as a Function2 that passes the JSON reply and error through
 * unchanged.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class NotifySessionWebViewedCallback constructor(private val completion: (result: JSONObject?, error: ErrorStatus?) -> Unit): Function2<JSONObject?, ErrorStatus?, Unit> {
    override fun invoke(p1: JSONObject?, p2: ErrorStatus?) {
        completion.invoke(p1,p2)
    }

}
