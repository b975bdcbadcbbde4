/*
 * Callback contract for the two actions offered by the bookmark popup.
 */
package com.renridex.pop.bookmarks.listener

interface BookmarkListener {
    fun onOpenBookmarks()
    fun onManageBookmarks()
}
