package com.renridex.poplib.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Callback to interact from an asynchronous call. It calls the completion in the IO dispatcher.
 */
internal fun POPRoomManager.addContactsToRoomCallback(completion: () -> Unit): (obj: JSONObject?, error: ErrorStatus?) -> Unit {
    // Both arguments are dropped, so completion runs the same on success and error.
    return { _, _ ->
        GlobalScope.launch(Dispatchers.IO) {
            completion()
        }
    }
}
