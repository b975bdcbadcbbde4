/*
 * Declares a callback for a chosen suggestion's title, URL and optional image URL.
 */
package com.renridex.pop.home.contract

interface SuggestionListener {
    fun onSuggestionSelected(title: String, url: String, imageUrl: String?)
}
