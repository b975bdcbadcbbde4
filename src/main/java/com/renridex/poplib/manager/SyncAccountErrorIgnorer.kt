/*
 * Error consumer whose accept is empty, so the throwable is dropped.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object SyncAccountErrorIgnorer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
