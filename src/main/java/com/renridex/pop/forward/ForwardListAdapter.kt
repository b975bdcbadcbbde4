package com.renridex.pop.forward

import com.renridex.pop.chat.message.bubble.MessageItem
import eu.davidea.flexibleadapter.FlexibleAdapter

class ForwardListAdapter(subItems: List<MessageItem>?) : FlexibleAdapter<MessageItem>(subItems) {
    /**
     * The listener is unset by default, so callers must handle null.
     */
    var listener: ForwardListener? = null
}
