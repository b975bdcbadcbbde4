/*
 * Consumer that receives a Throwable and deliberately leaves it unhandled.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreSyncTopicError : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Do nothing
    }

}
