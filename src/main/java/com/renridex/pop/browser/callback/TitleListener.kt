/*
 * Declares a single callback that passes a new title string.
 */
package com.renridex.pop.browser.callback

interface TitleListener {
    fun onTitleChanged(title: String)
}
