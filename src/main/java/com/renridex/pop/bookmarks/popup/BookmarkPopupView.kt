/*
 * Inflates the bookmark popup layout into this frame and wires its two rows to the listener's open
 * and manage callbacks.
 */
package com.renridex.pop.bookmarks.popup

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renridex.pop.R
import com.renridex.pop.bookmarks.listener.BookmarkListener

/**
 * Popup view with two bookmark actions, forwarded to [listener].
 */
class BookmarkPopupView(
    context: Context
) : FrameLayout(context) {

    /**
     * Read at click time, so a listener bound after inflation still receives clicks; while it is
     * null, clicks do nothing.
     */
    var listener: BookmarkListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_bookmarks_popup, this, true)
        setupClickListeners()
    }

    /**
     * Registered once in init, right after inflation, since both rows must already exist for
     * findViewById to find them.
     */
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.openedPopupLayout)
            .setOnClickListener { listener?.onOpenBookmarks() }
        findViewById<LinearLayout>(R.id.manageListPopupLayout)
            .setOnClickListener { listener?.onManageBookmarks() }
    }

    fun bindListener(listener: BookmarkListener){
        this.listener = listener
    }

}
