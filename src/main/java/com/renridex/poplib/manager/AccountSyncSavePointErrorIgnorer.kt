/*
 * Error consumer that does nothing with the throwable it gets.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object AccountSyncSavePointErrorIgnorer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
