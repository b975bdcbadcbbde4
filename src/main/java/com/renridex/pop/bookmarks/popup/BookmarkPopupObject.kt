/*
 * Payload carrying the listener that BookmarkPopupController binds into the popup view.
 */
package com.renridex.pop.bookmarks.popup

import com.renridex.pop.bookmarks.listener.BookmarkListener

data class BookmarkPopupObject(
    val bookmarkListener: BookmarkListener
)
