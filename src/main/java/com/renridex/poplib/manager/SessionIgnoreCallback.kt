/*
 * Session callback with an empty body, so invoking it has no effect.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.SessionR

internal object SessionIgnoreCallback : (SessionR) -> Unit {
    override fun invoke(session: SessionR) {
    }
}
