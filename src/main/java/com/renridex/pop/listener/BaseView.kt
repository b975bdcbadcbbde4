/*
 * Declares a single refresh2 callback that implementing views must provide.
 */
package com.renridex.pop.listener

interface BaseView {

    fun refresh2()

}
