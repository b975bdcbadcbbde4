/*
 * Inflates the chat popup header into this frame, shows or hides its action rows according to the
 * constructor flags, and forwards each row's click to the optional LoadingView. The init block
 * inflates first, then sets visibility, then binds listeners, and both later steps fetch children
 * through findCachedView. That method keeps findViewById results in a map it creates on first use.
 * Visibility is set only during construction, so different flags need a new instance.
 */
package com.renridex.pop.chat.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.home.contract.LoadingView
import org.jetbrains.anko.sdk21.coroutines.onClick

/**
 * When chat is null, every row still receives a click listener, but the listener does nothing.
 */
class ChatPopupView(
    context: Context,
    private val chat: LoadingView?,
    private val showAddButton: Boolean,
    private val canUpdateMuteState: MuteState,
    private val isInfoAllowed: Boolean,
    private val clearOnly: Boolean
) : FrameLayout(context) {

    enum class MuteState { HIDDEN, MUTED, UNMUTED }

    // Cache de vues
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Inflation must come first, because each lookup below casts a non-null type, and an id
        // missing from the layout would throw on the cast.
        LayoutInflater.from(context).inflate(R.layout.popup_chat_header, this, true)
        updateVisibility()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        val pickDocument = findCachedView(R.id.chatPopupAddLayout) as LinearLayout
        // The add row calls onRoomSettingsClick, and the info row passes isInfoAllowed through
        // unchanged.
        pickDocument.onClick { chat?.onRoomSettingsClick() }

        (findCachedView(R.id.chatPopupMuteLayout) as LinearLayout).onClick { chat?.onMuteClick() }
        (findCachedView(R.id.chatPopupInfoLayout) as LinearLayout).onClick { chat?.onRoomDirectOpened(isInfoAllowed) }
        (findCachedView(R.id.chatPopupClearLayout) as LinearLayout).onClick { chat?.onRefresh() }
        (findCachedView(R.id.chatPopupMediaLibrary) as LinearLayout).onClick { chat?.onMediaLibrary() }
        (findCachedView(R.id.chatPopupMoreLayout) as LinearLayout).onClick { chat?.onMoreClick() }
    }

    private fun updateVisibility() {
        // clearOnly overrides showAddButton and canUpdateMuteState, leaving only the clear row
        // visible. The media library row is never changed in either branch, so it keeps its layout
        // visibility.
        if (clearOnly) {
            (findCachedView(R.id.chatPopupInfoLayout) as LinearLayout).visibility = GONE
            (findCachedView(R.id.chatPopupAddLayout) as LinearLayout).visibility = GONE
            (findCachedView(R.id.chatPopupMuteLayout) as LinearLayout).visibility = GONE
            (findCachedView(R.id.chatPopupMoreLayout) as LinearLayout).visibility = GONE
            (findCachedView(R.id.chatPopupClearLayout) as LinearLayout).apply {
                visibility = VISIBLE
            }
            return
        }

        (findCachedView(R.id.chatPopupClearLayout) as LinearLayout).visibility = GONE
        (findCachedView(R.id.chatPopupAddLayout) as LinearLayout).visibility = if (showAddButton) VISIBLE else GONE

        // The mute row shows the action opposite to the current state. MUTED gets the enable icon
        // with unmute text, and UNMUTED gets the disable icon with mute text.
        when (canUpdateMuteState) {
            MuteState.HIDDEN -> {
                (findCachedView(R.id.chatPopupMuteLayout) as LinearLayout).visibility = GONE
            }
            MuteState.MUTED -> {
                (findCachedView(R.id.chatPopupMuteLayout) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.chatPopupMuteIcon) as ImageView).setImageResource(R.drawable.notification_enable)
                (findCachedView(R.id.chatPopupMuteText) as TextView).text =
                    context.getString(R.string.webchat_popup_unmute)
            }
            MuteState.UNMUTED -> {
                (findCachedView(R.id.chatPopupMuteLayout) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.chatPopupMuteIcon) as ImageView).setImageResource(R.drawable.notification_disable)
                (findCachedView(R.id.chatPopupMuteText) as TextView).text =
                    context.getString(R.string.webchat_popup_mute)
            }
        }
    }

    // Utilitaire interne avec cache
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is stored as well, but get returns null for it, so that id is looked up
        // again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
