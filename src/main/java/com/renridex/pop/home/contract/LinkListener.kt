/*
 * Declares a callback that receives a selected link's title and URL.
 */
package com.renridex.pop.home.contract

interface LinkListener {
    fun onLinkSelected(title: String, url: String)
}
