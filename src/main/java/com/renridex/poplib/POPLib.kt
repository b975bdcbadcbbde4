package com.renridex.poplib

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.manager.POPAuthManager

/**
 * The library's entry point for the app.
 */
class POPLib private constructor(val context: Context) {

    companion object : SingletonHolder<POPLib, Context>(::POPLib)

    /**
     * Ends the session and clears the local data, then runs completion.
     */
    fun logout(completion: Runnable?) {
        POPAuthManager.getInstance(context).logout()
        completion?.run()
    }
}
