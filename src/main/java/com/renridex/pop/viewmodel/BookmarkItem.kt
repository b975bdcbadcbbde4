/*
 * Immutable bookmark value holding a uid, title and url; as a data class, its equality compares
 * all three.
 */
package com.renridex.pop.viewmodel

data class BookmarkItem(private val uid: String,
                        val title: String,
                        val url: String) {
}
