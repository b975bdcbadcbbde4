/*
 * Inflates a chat header popup into this frame, hides the exit-group and delete rows according to
 * the constructor flags, and forwards taps on its rows to the optional LoadingView listener.
 */
package com.renridex.pop.chat.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renridex.pop.R
import com.renridex.pop.home.contract.LoadingView
import org.jetbrains.anko.sdk21.coroutines.onClick

class ChatPopupView2(context: Context,
                     private val listener: LoadingView?,
                     val canExitGroup: Boolean,
                     val canDeleteChat: Boolean) : FrameLayout(context) {

    init {
        // Attaching the layout to this view must come first, because the two calls below look up
        // its rows by id.
        LayoutInflater.from(context).inflate(R.layout.popup_more_chat_header, this, true)
        updateVisibility()
        setupClickListeners()
    }

    /**
     * With a null listener every tap does nothing; the clear row calls onRefresh and the report
     * row calls onDismissRequested.
     */
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.chatPopupExitGroupLayout).onClick {
            listener?.onQuitRoomClick()
        }

        findViewById<LinearLayout>(R.id.chatPopupClearLayout).onClick {
            listener?.onRefresh()
        }

        findViewById<LinearLayout>(R.id.chatPopupDeleteLayout).onClick {
            listener?.onDeleteChatClick()
        }

        findViewById<LinearLayout>(R.id.chatPopupReportLayout).onClick {
            listener?.onDismissRequested()
        }
    }

    /**
     * The flags are vals read once at construction, and hidden rows use GONE so they take no
     * space.
     */
    private fun updateVisibility() {
        findViewById<LinearLayout>(R.id.chatPopupExitGroupLayout).visibility = if (canExitGroup) VISIBLE else GONE
        findViewById<LinearLayout>(R.id.chatPopupDeleteLayout).visibility = if (canDeleteChat) VISIBLE else GONE
    }
}
