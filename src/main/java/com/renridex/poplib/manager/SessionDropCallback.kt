/*
 * A session callback that does nothing with the session it receives.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.SessionR

internal object SessionDropCallback : (SessionR) -> Unit {
    override fun invoke(session: SessionR) {
    }
}
