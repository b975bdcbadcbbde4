/*
 * Header view that inflates the chat header layout into itself and keeps a ChatHeaderHost handed
 * in after construction.
 */
package com.renridex.pop.chat.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.renridex.pop.R
import com.renridex.pop.home.contract.ChatHeaderHost

class ChatHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_header, this, true)
    }

    /**
     * Initializers run in declaration order, so this null assignment comes after the inflate
     * above; the host is set only through setChatHeaderListener.
     */
    private var chatHeaderListener: ChatHeaderHost? = null

    fun setChatHeaderListener(chatHeaderListener: ChatHeaderHost) {
        this.chatHeaderListener = chatHeaderListener
    }

}
