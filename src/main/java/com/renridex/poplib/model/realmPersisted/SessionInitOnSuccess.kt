/*
 * After the init transaction commits, rereads the session by uid through POPRealmManager.realm and
 * passes it to the callback; a null uid or missing row throws.
 */
package com.renridex.poplib.model.realmPersisted

import com.renridex.poplib.manager.POPRealmManager
import io.realm.Realm
import kotlin.jvm.internal.Ref

class SessionInitOnSuccess(
    private val callback: (SessionR) -> Unit,
    private val session: Ref.ObjectRef<SessionR>) : Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        callback(SessionR.findInDb(session.element.uid!!, POPRealmManager.realm)!!)
    }

}
