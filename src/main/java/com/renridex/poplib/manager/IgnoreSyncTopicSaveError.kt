/*
 * Swallows any Throwable from the topic save chain, reporting nothing.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreSyncTopicSaveError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
