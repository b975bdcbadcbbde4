package com.renridex.pop.forward

import com.renridex.pop.chat.message.bubble.MessageItem
import h.a.b.b

class ForwardListAdapter(subItems: List<MessageItem>?) : b<MessageItem>(subItems) {
    /**
     * The listener is unset by default, so callers must handle null.
     */
    var listener: ForwardListener? = null
}
