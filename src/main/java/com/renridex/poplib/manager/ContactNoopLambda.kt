/*
 * A function that takes a ContactR and does nothing with it.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.ContactR

internal object ContactNoopLambda : Function1<ContactR, Unit> {
    override fun invoke(it: ContactR) {}

}
