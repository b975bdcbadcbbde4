/*
 * Singleton () -> Unit callback whose invoke() does nothing at all.
 */
package com.renridex.pop.bottomSheet.view.fragment

object EmptyCallbackA: () -> Unit {
    override fun invoke() {}
}
