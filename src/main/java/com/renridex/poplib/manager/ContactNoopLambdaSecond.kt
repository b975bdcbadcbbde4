/*
 * A second function that takes a ContactR and leaves it unused.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.ContactR

internal object ContactNoopLambdaSecond : Function1<ContactR, Unit> {
    override fun invoke(it: ContactR) {}

}
