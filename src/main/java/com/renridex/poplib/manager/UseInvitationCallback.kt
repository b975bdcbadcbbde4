/*
 * Maps an invitation reply to three flags, never reading the JSON body or passing the error on.
 */
package com.renridex.poplib.manager

import org.json.JSONObject

internal class UseInvitationCallback constructor(private val completion: (result: Boolean?, completed: Boolean?, usersMaxReached: Boolean) -> Unit): Function2<JSONObject?, ErrorStatus?, Unit> {

    /**
     * Code 321 gives (false, false, true), code 331 gives (false, true, false), any other error
     * gives all false, and no error gives (true, false, false).
     */
    override fun invoke(p1: JSONObject?, p2: ErrorStatus?) {
        if (p2 != null && p2.serverErrorCode == 321) {
            completion.invoke(false, false,true)
        } else if (p2 != null && p2.serverErrorCode == 331) {
            completion.invoke( false, true, false)
        } else if (p2 != null) {
            completion.invoke(false, false, false)
        } else {
            completion.invoke(true, false, false)
        }
    }



}
